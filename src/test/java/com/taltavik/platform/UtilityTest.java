/*
 * Checks PlatformService helpers, clearing the properties after each test. The country code comes
 * from phone.mcc, else from the first three digits of IMSI, and is empty without either. Mixing
 * needs supports.mixing to read true, ignoring case and surrounding spaces.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class UtilityTest
{
    @After
    public void clear()
    {
        System.clearProperty("phone.mcc");
        System.clearProperty("IMSI");
        System.clearProperty("supports.mixing");
    }

    @Test
    public void countryCodeComesFromThePropertiesOrTheImsi()
    {
        assertEquals("", PlatformService.getMobileCountryCode());
        System.setProperty("IMSI", "410061234567890");
        assertEquals("410", PlatformService.getMobileCountryCode());
        System.setProperty("phone.mcc", "404");
        assertEquals("404", PlatformService.getMobileCountryCode());
    }

    @Test
    public void mixingIsSupportedOnlyWhenThePropertySaysTrue()
    {
        assertFalse(PlatformService.supportsMixing());
        System.setProperty("supports.mixing", " TRUE ");
        assertTrue(PlatformService.supportsMixing());
    }

    @Test
    public void hashIsPositiveAndStable()
    {
        assertEquals("19442", PlatformService.hashString("ab"));
        // The long text checks that the hash doesn't come out negative when the arithmetic
        // overflows.
        assertFalse(PlatformService.hashString("a longer text that overflows").startsWith("-"));
    }
}
