/*
 * Stand-in for the game's ad service, which is not part of this project.
 */
package unnamed;

public class AdManager
{
    public static AdManager instance;

    public void onPurchaseUnavailable()
    {
        System.out.println("AdManager: purchase unavailable, ads stay on");
    }
}
