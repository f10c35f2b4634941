/*
 * Stand-in for an app store's billing service: every purchase ends unpaid.
 * Chosen with -Diap.provider=billing.StoreBillingProvider.
 */
package billing;

import com.taltavik.platform.IapProvider;
import com.taltavik.platform.PlatformService;

public class StoreBillingProvider implements IapProvider
{
    public void purchase()
    {
        PlatformService.showMessage("Store", "The payment was not completed. The game stays in its free version.");
    }
}
