package com.example.qwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.model.RegisterModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A request goes through the HTTP stand-in to the backend and back. */
public class BackendTest extends AppTestCase
{
	@Test
	public void registerWithTheCodeTheBackendGave() throws Exception
	{
		CodeModel code = new CodeModel(RuntimeEnvironment.getApplication());
		code.getRegisterCode("13800000001");
		await(() -> !"".equals(code.phone_code));

		RegisterModel wrong = new RegisterModel(RuntimeEnvironment.getApplication());
		wrong.register("13800000001", "secret1", "000000".equals(code.phone_code) ? "111111" : "000000");
		await(() -> !"".equals(wrong.responsePublic.res_code));
		assertEquals("2", wrong.responsePublic.res_code);

		RegisterModel right = new RegisterModel(RuntimeEnvironment.getApplication());
		right.register("13800000001", "secret1", code.phone_code);
		await(() -> !"".equals(right.responsePublic.res_code));
		assertEquals("1", right.responsePublic.res_code);
		assertFalse(right.userId.isEmpty());
	}
}
