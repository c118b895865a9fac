package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.belvira.testutil.AppTestBase;
import com.belvira.ui.MainActivity;

import org.junit.Test;

public class LoginJobsTest extends AppTestBase {

	@Test
	public void firstLoginDownloadsAndOpensMain() {
		MainActivity main = loginToMain();
		assertEquals("Anna Hakobyan", ((TextView) main.findViewById(R.id.menuHeader)).getText().toString());
	}
}
