package com.example.qwanapp.activity.find;

import com.insthub.BeeFramework.activity.BaseActivity;

public class MineFeedActivity extends BaseActivity
{
}
