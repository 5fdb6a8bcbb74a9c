package com.example.qwanapp.activity.localorder;

import com.insthub.BeeFramework.activity.BaseActivity;

public class InOrderDetailActivity extends BaseActivity
{
}
