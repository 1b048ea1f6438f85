package com.prilerex.sztv.busticket.fragment;

/**
 * Base fragment，对一些基本内容进行配置
 */
public interface IBaseContent {
	/**
	 * 获取Titlebar上的标题文本所在资源ID
	 * 
	 * @return 资源ID
	 */
	public int getTitleResourceId();
	/**
	 * 获取当前Fragment的导航栏样式
	 * 
	 * @return 导航栏样式
	 */
    public NavbarFragment.NavbarStyle getNavbarStyle();
    /**
     * 判断当前Fragment页面是否需要登录
     * 
     * @return 是否需要登录
     */
    boolean needLogin();
    /**
     * 判断是否隐藏Tabbar
     * 
     * @return 是否隐藏Tabbar
     */
    boolean hideTabbar();
    /**
     * 获取导航栏中左侧按钮在响应用户点击时的行为属性，
     * 
     * @return 行为属性
     */
    int getLeftActionKey();

    /**
     * 获取Titlebar上右侧菜单的资源ID
     * 
     * @return 右侧菜单按钮资源ID
     */
	int getRightButtonResource();
	
	/**
     * 获取导航栏中右侧按钮在响应用户点击时的行为属性，
     * 
     * @return 行为属性
     */
    int getRightActionKey();
}
