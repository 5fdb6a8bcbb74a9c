package com.example.qwanapp.activity.edit;

import com.insthub.BeeFramework.activity.BaseActivity;

public class IdenPhotoActivity extends BaseActivity
{
}
