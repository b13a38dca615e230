/*
 * Drives SelectAddressActivity under Robolectric with a shadow Geocoder whose answers come from
 * one static list of places, so every Geocoder object the activity creates gives the same lookups.
 * setUp fills that list, starts the activity, simulates a GPS fix on the first place's
 * coordinates, and waits until the reverse lookup has written that place's address line into the
 * address view. Both tests begin from that state. One types words and taps a listed place, the
 * other presses back, and each checks result code 2 and the "address_name" extra.
 */
package cn.galrevel.next3.ui.activity;

import static cn.galrevel.next3.ui.activity.WelcomeSurveysTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.galrevel.next3.R;

/**
 * A location fix fills the address; typed words list the geocoder's places in the fix's city;
 * a tapped place, or the fix's address, comes back as "address_name" with result 2 (cancel, back).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectAddressActivityTest.PlacesGeocoder.class)
public class SelectAddressActivityTest {

	/** A geocoder knowing a few places (Robolectric's own keeps its answers per Geocoder object). */
	@Implements(Geocoder.class)
	public static class PlacesGeocoder {
		/**
		 * Static and replaced in setUp before the activity starts, so every Geocoder instance sees
		 * the same places and a list left by an earlier test never leaks in.
		 */
		static List<Address> places = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<>();
			for (Address a : places) {
				// Matches within 0.001 degrees on both axes, so the fix at 39.9087, 116.3975 finds
				// only the first place; maxResults is not applied.
				if (Math.abs(a.getLatitude() - latitude) < 0.001 && Math.abs(a.getLongitude() - longitude) < 0.001) {
					found.add(a);
				}
			}
			return found;
		}

		/** "city words": places in that city whose name holds the words. */
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// Splits at the last space, so "北京市 天坛" gives city "北京市" and words "天坛". Text with no
			// space gives -1, a null city and the whole text as words, and then every city
			// matches.
			int space = locationName.lastIndexOf(' ');
			String city = space < 0 ? null : locationName.substring(0, space);
			String words = locationName.substring(space + 1);
			List<Address> found = new ArrayList<>();
			for (Address a : places) {
				// The words are matched with contains on the feature name, so "天坛" matches both
				// 天坛公园 and 天坛医院; only the city filter leaves a single row, since 天坛医院 lies in 天津市.
				if (a.getFeatureName().contains(words) && (city == null || city.equals(a.getLocality()))) {
					found.add(a);
				}
			}
			return found;
		}
	}

	/**
	 * Sets only name, first address line, locality and coordinates, which are the fields both
	 * shadow lookups and the assertions read.
	 */
	private static Address place(String name, String line, String city, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, line);
		a.setLocality(city);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	private SelectAddressActivity activity;
	private TextView address;

	@Before
	public void setUp() throws Exception {
		PlacesGeocoder.places = Arrays.asList(
				place("天安门", "北京市东城区东长安街", "北京市", 39.9087, 116.3975),
				place("天坛公园", "北京市东城区天坛东里甲1号", "北京市", 39.8822, 116.4066),
				place("天坛医院", "天津市河西区天坛路", "天津市", 39.1, 117.2));
		// setup() runs the activity through resume, so it has registered for location before the
		// fix below is delivered.
		activity = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		address = activity.findViewById(R.id.address_selector_address);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to the listeners the activity registered.
		shadowOf((LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		// The reverse lookup finishes asynchronously; waitFor polls and advances the main looper
		// until the view has text.
		waitFor(() -> address.getText().length() > 0);
		assertEquals("北京市东城区东长安街", address.getText().toString());
	}

	@Test
	public void typedWordsListPlacesAndTheTappedOneIsReturned() throws Exception {
		RecyclerView list = activity.findViewById(R.id.address_selector_recycler);
		((EditText) activity.findViewById(R.id.address_selector_edit)).setText("天坛");
		// Rows are bound asynchronously after the text changes. Exactly one row shows that the
		// query carried the fix's locality, 北京市.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getChildCount());
		assertEquals("天坛公园", ((TextView) list.getChildAt(0).findViewById(R.id.selector_address_item_title)).getText().toString());
		assertEquals("北京市东城区天坛东里甲1号",
				((TextView) list.getChildAt(0).findViewById(R.id.selector_address_item_content)).getText().toString());

		// A tapped row puts its feature name, not its address line, into the address view.
		list.getChildAt(0).performClick();
		assertEquals("天坛公园", address.getText().toString());
		// Cancel gives the same result code, 2, as back, and carries the tapped name.
		activity.findViewById(R.id.address_selector_cancel).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(2, shadow.getResultCode());
		assertEquals("天坛公园", shadow.getResultIntent().getStringExtra("address_name"));
	}

	@Test
	public void backReturnsTheFixAddress() {
		// With nothing tapped, the address view still holds the fix's address line, and that line
		// is what comes back.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals("北京市东城区东长安街", shadowOf(activity).getResultIntent().getStringExtra("address_name"));
	}
}
