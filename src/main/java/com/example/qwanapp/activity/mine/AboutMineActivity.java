package com.example.qwanapp.activity.mine;

import com.insthub.BeeFramework.activity.BaseActivity;

public class AboutMineActivity extends BaseActivity
{
}
