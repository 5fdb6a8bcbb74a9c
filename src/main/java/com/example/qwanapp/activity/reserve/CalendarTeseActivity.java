package com.example.qwanapp.activity.reserve;

import com.insthub.BeeFramework.activity.BaseActivity;

public class CalendarTeseActivity extends BaseActivity
{
}
