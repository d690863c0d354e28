/*
 * Checks three rules of CarhireApplication: a 304 status is found in the cause of a
 * SpiceException, an ad slot is on for a positive value and off for zero, missing or null, and
 * distance units follow the billing country.
 */
package net.brasaro.carhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplicationRulesTest {
    private final CarhireApplication application = (CarhireApplication) RuntimeEnvironment.getApplication();

    @Test
    public void notModifiedIsFoundInTheCauseChain() {
        // Only the NOT_MODIFIED cause gives true; a 404 cause and a SpiceException with just a
        // message give false.
        assertTrue(application.checkIf304Returned(new SpiceException(new HttpClientErrorException(HttpStatus.NOT_MODIFIED))));
        assertFalse(application.checkIf304Returned(new SpiceException(new HttpClientErrorException(HttpStatus.NOT_FOUND))));
        assertFalse(application.checkIf304Returned(new SpiceException("offline")));
    }

    @Test
    public void adSlotsAreOnOnlyAboveZero() {
        // Before any configuration is set, a slot is off.
        assertFalse(application.isAdForSlotEnabled("Home_Screen"));
        Map<String, Integer> configuration = new HashMap<>();
        configuration.put("Home_Screen", 1);
        configuration.put("Day_View", 0);
        // Assigned straight to the field; keys are slot names and values switch the slot on when
        // above zero.
        application.adConfiguration = configuration;

        assertTrue(application.isAdForSlotEnabled("Home_Screen"));
        assertFalse(application.isAdForSlotEnabled("Day_View"));
        assertFalse(application.isAdForSlotEnabled("Journey_Screen"));
        // A slot missing from the map, and a null slot name, both read as off.
        assertFalse(application.isAdForSlotEnabled(null));
    }

    @Test
    public void distanceUnitsFollowTheBillingCountry() {
        // Given in lower case, yet the expected units are still miles.
        CarhireApplication.setUserBillingCountry("gb");
        // 0.05 falls under 0.1 mile, 1.0 gives the one-mile unit and Integer.MAX_VALUE gives plain
        // miles.
        assertEquals(Constants.DistanceUnit.LESS_THAN_0_1_MILE, CarhireApplication.returnDistanceUnit(0.05));
        assertEquals(Constants.DistanceUnit.ONE_MILE, CarhireApplication.returnDistanceUnit(1.0));
        assertEquals(Constants.DistanceUnit.MILES, CarhireApplication.returnDistanceUnit(Integer.MAX_VALUE));
        // With DE the same inputs give kilometre units instead.
        CarhireApplication.setUserBillingCountry("DE");
        assertEquals(Constants.DistanceUnit.LESS_THAN_0_1_KM, CarhireApplication.returnDistanceUnit(0.05));
        assertEquals(Constants.DistanceUnit.KILOMETERS, CarhireApplication.returnDistanceUnit(1.0));
    }
}
