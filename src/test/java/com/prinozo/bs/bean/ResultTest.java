package com.prinozo.bs.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.prinozo.bs.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultTest {

	@Test
	public void envelopeCarriesNestedPayloadAsText() {
		Result result = Result.parseToReuslt("{\"status\":\"2000\",\"count\":\"12\",\"response\":"
				+ "[{\"intConesId\":\"7\",\"varConesName\":\"家政\",\"intConesType\":1}]}");
		assertEquals("2000", result.getStatus());
		assertEquals("12", result.getCount());
		List<SearchConRequest> cons = result.getResponseList(SearchConRequest.class);
		assertEquals("家政", cons.get(0).getVarConesName());
		assertEquals(1, cons.get(0).getIntConesType());
		assertNull(Result.parseToReuslt("not json"));
		assertEquals("城市生活", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
