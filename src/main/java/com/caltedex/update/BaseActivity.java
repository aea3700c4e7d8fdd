package com.caltedex.update;

import android.app.Activity;

/**
 * @ClassName: BaseActivity
 * @Description: 更新对话框所在的界面基类
 * 
 */
public class BaseActivity extends Activity {
}
