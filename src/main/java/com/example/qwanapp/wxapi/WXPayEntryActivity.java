package com.example.qwanapp.wxapi;

import android.app.Activity;

public class WXPayEntryActivity extends Activity
{
}
