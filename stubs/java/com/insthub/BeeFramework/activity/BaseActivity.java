// Stand-in for the app's BeeFramework base activity: a plain Activity the screens extend.
package com.insthub.BeeFramework.activity;

import android.app.Activity;

public class BaseActivity extends Activity
{
}
