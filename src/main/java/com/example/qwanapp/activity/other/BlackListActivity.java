package com.example.qwanapp.activity.other;

import com.insthub.BeeFramework.activity.BaseActivity;

public class BlackListActivity extends BaseActivity
{
}
