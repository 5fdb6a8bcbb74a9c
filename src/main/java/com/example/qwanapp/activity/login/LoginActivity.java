package com.example.qwanapp.activity.login;

import com.insthub.BeeFramework.activity.BaseActivity;

public class LoginActivity extends BaseActivity
{
}
