package com.example.qwanapp.activity.message;

import com.insthub.BeeFramework.activity.BaseActivity;

public class PayFailureActivity extends BaseActivity
{
}
