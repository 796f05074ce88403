/*
 * Checks how AreaCodeAdapter parses a stored list, renders its rows and reports a tapped row. It
 * runs under Robolectric against the real application context.
 */
package com.lornedex.count.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The area-code dropdown hands the tapped row's code, without "+", to the dialog that prefixes it to the phone. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeAdapterTest {

	@Test
	public void tappedRowGivesItsCodeWithoutPlus() {
		Context context = RuntimeEnvironment.getApplication();
		final List<String> picked = new ArrayList<String>();
		// The first listener fails the test if it is ever called, so an area row must never
		// trigger it. The second listener records every code the adapter reports.
		AreaCodeAdapter adapter = new AreaCodeAdapter(
				(sessionId, userName, showName, type) -> fail("area rows have no cancel"),
				areaCode -> picked.add(areaCode));

		// Nothing stored yet ("area_codes" defaults to "").
		adapter.update(GameWrapper.strToList(""));
		// An empty stored string must produce an empty list, not one blank row.
		assertEquals(0, adapter.getCount());

		// Stored the way WelcomeDialog saves the area-code list: "area#code" items joined by ", ".
		adapter.update(GameWrapper.strToList("中国#86, 香港#852"));
		assertEquals(2, adapter.getCount());
		// Position 1 is the second item, 香港#852. Its row shows the code after the # with a + in
		// front: 852 becomes +852.
		View row = adapter.getView(1, null, new ListView(context));
		TextView code = (TextView) row.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_area"));
		assertEquals("+852", code.getText().toString());

		// The click goes to the row container, not the text view. The adapter reports the bare
		// 852, without the + shown on screen.
		row.findViewById(ResourceHelper.getIdentifier(context, "R.id.rl_area_item")).performClick();
		assertEquals(Arrays.asList("852"), picked);
	}
}
