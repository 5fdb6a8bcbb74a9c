package com.example.qwanapp.message;

import static org.junit.Assert.assertEquals;

import com.example.qwanapp.find.SocialCase;
import com.example.qwanapp.model.FindModel;
import com.example.qwanapp.model.NotifyModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.UserMessageModel;

import org.json.JSONObject;
import org.junit.Test;

/** Job 6: comments on my dynamics and my notifications, computed from what others posted. */
public class MessagesTest extends SocialCase
{
	@Test
	public void othersCommentsAndFollowsReachMe() throws Exception
	{
		String wang = user("13800000001", "小王");
		String id = publish("西湖边走走", 1);
		comment("我自己的评论", id);
		user("13800000002", "小李");
		comment("好美", id);
		OnclickModel focus = new OnclickModel(app());
		focus.focus("1", "1", "", wang);
		await(() -> !"".equals(focus.responsePublic.res_code));

		as(wang);
		JSONObject[] reply = new JSONObject[2];
		UserMessageModel messages = new UserMessageModel(app());
		messages.addResponseListener((url, jo, status) -> reply[0] = jo);
		messages.dataListServer();
		await(() -> reply[0] != null);
		assertEquals("1", messages.totalResult);
		assertEquals(1, messages.uMessage_list.size());
		JSONObject m = reply[0].getJSONArray("commentAndClickAdmireList").getJSONObject(0);
		assertEquals("小李 好美 西湖边走走", m.getString("nickname") + " " + m.getString("commentContent") + " " + m.getString("content"));

		NotifyModel notify = new NotifyModel(app());
		notify.addResponseListener((url, jo, status) -> reply[1] = jo);
		notify.dataServer();
		await(() -> reply[1] != null);
		assertEquals(1, notify.notifies.size());
		assertEquals("小李关注了你", reply[1].getJSONObject("data").getJSONArray("notifyList").getJSONObject(0).getString("content"));
	}

	private void comment(String text, String id) throws Exception
	{
		FindModel model = new FindModel(app());
		model.userComment(text, id);
		await(() -> "1".equals(model.commentStatus));
	}
}
