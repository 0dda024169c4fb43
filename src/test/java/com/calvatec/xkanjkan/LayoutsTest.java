package com.calvatec.xkanjkan;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Every layout inflates: each view class it names exists and can be built from XML. */
public class LayoutsTest extends AppTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// Screens inflate with the manifest's theme.
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Field layout : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(context), true));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
	}
}
