package com.example.qwanapp.activity.selection;

import com.insthub.BeeFramework.activity.BaseActivity;

public class SelectionDetailActivity extends BaseActivity
{
}
