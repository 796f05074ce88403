package com.lornedex.count.utils;

import com.lornedex.count.fragment.BackHandledFragment;

/**
 * 由承载 BackHandledFragment 的 Activity 实现：记住栈顶的 Fragment，返回键先交给它处理。
 */
public interface BackHandledInterface {

	/**
	 * BackHandledFragment 在 onStart 时调用，告知自己处于栈顶。
	 */
	void setSelectedFragment(BackHandledFragment selectedFragment);
}
