package com.example.qwanapp.activity.localorder;

import com.insthub.BeeFramework.activity.BaseActivity;

public class InRefundDetailActivity extends BaseActivity
{
}
