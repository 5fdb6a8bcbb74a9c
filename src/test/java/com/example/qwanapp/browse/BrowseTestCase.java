package com.example.qwanapp.browse;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.qwanapp.AppTestCase;
import com.example.qwanapp.model.MinePublishModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.PublishTeseModel;
import com.example.qwanapp.model.SelectionGosModel;
import com.example.qwanapp.protocol.PUBLIC;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Locals who publish through issue 8's models, and follow and review records as issues 5 and 7 write them. */
public abstract class BrowseTestCase extends AppTestCase
{
	protected static Context ctx()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Signs up a local serving the city; the local is then the logged-in user. */
	protected String local(String phone, String nickname, String city) throws Exception
	{
		String id = signUp(phone);
		server.store().user(id).put("userType", "L").put("nickname", nickname).put("serviceCity", city);
		return id;
	}

	protected static void ok(PUBLIC reply) throws InterruptedException
	{
		await(() -> !"".equals(reply.res_code));
		assertEquals(reply.res_msg, "1", reply.res_code);
		reply.res_code = "";
	}

	/** The logged-in local offers the line template at the price, every day ("1") or on custom dates ("3"). */
	protected static void applyLine(String lineId, String price, String dateType, String dates) throws Exception
	{
		SelectionGosModel m = new SelectionGosModel(ctx());
		m.applyLine(lineId, "", "", "", price, dateType, dates, "", "t");
		ok(m.responsePublic);
	}

	protected static void publishSpecial(String name, String price, String district) throws Exception
	{
		File image = File.createTempFile("special", ".png");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		ArrayList<File> images = new ArrayList<File>();
		images.add(image);
		PublishTeseModel m = new PublishTeseModel(ctx());
		m.publish("", name, "说明", "p", price, "", "09:00", "12:00", "3", "u1", district, "t1", images, "", "", "", "");
		ok(m.responsePublic);
	}

	protected static void publishService(String content, String price) throws Exception
	{
		MinePublishModel m = new MinePublishModel(ctx());
		m.publishServer(content, price, "09:00", "18:00", "r1");
		ok(m.responsePublic);
	}

	/** The visible TextView under root that shows the text, or null. */
	protected static View withText(View root, String text)
	{
		if (root.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
		{
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The signed-in user follows the local, as AboutMeActivity's 加关注 does. */
	protected void follow(String localId) throws Exception
	{
		OnclickModel model = new OnclickModel(RuntimeEnvironment.getApplication());
		model.focus("1", "1", "", localId);
		await(() -> "1".equals(model.responsePublic.res_code));
	}

	/** A buyer's order of the service and the buyer's review of it, as issue 7 records them. */
	protected void review(String buyerId, String localId, String serviceId, String content) throws Exception
	{
		String orderId = server.store().nextId();
		server.store().table("orders").add(new JSONObject().put("orderId", orderId).put("userId", buyerId)
				.put("localId", localId).put("serviceId", serviceId));
		server.store().table("evaluations").add(new JSONObject().put("orderId", orderId).put("userId", buyerId)
				.put("content", content).put("score", "5"));
	}
}
