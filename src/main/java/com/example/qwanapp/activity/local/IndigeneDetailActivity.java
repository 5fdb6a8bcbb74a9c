package com.example.qwanapp.activity.local;

import com.insthub.BeeFramework.activity.BaseActivity;

public class IndigeneDetailActivity extends BaseActivity
{
}
