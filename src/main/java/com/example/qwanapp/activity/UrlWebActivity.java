package com.example.qwanapp.activity;

import com.insthub.BeeFramework.activity.BaseActivity;

public class UrlWebActivity extends BaseActivity
{
}
