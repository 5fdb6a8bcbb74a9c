package com.example.qwanapp.activity.find;

import com.insthub.BeeFramework.activity.BaseActivity;

public class FindDetailActivity extends BaseActivity
{
}
