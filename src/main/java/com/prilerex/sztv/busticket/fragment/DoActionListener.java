package com.prilerex.sztv.busticket.fragment;

/**
 * 用户操作通知接口，
 * 当用户在页面上操作时，将调用doAction来通知对应的Activity做出相应反应
 * 而Activity在更改状态后也可以调用doAction更新Activity
 */
public interface DoActionListener {
	/**
	 * 获取用户数据
	 */
	DoActionData getActionData();
	
	/**
	 * 获取城市列表的缓存文件名
	 * 
	 * @return 城市列表的缓存文件名
	 */
	String getCacheAreaFileName();
	/**
	 * 检查并关闭IMM(键盘输入框)
	 */
	void checkAndCloseIMM();
	
	/**
	 * 显示等待光标，
	 * 当用户发出请求时，显示一个遮罩在界面上，防止用户误操作
	 */
    void showWaitingCursor();
    
    /**
     * 隐藏遮罩
     */
    void hideWaitingCursor();
    
    /**
     * 判断程序是否在等待状态中
     * 
     * @return 是否在等待状态
     */
    boolean isInWaiting();
	
	//车票查询
	/**
	 * 选择出发城市
	 */
    static final int Action_Order_City_Choice = 1001;
	/**
	 * 选择出发日期
	 */
    static final int Action_Order_Day_Choice = 1002;
    /**
     * 跳转到车票列表
     */
    static final int Action_Order_BusData_List = 1003;
    /**
     * 选择班车日期
     */
    static final int Action_Order_BusData_Day_Choice = 1004;
    /**
     * 跳转到订单创建界面
     */
    static final int Action_Order_BusData_Order = 1005;
    /**
     * 打开联系人列表
     */
    static final int Action_Order_Contact_Choice = 1006;
    /**
     * 提交订单
     */
    static final int Action_Order_BusData_Order_Pay = 1007;
    
    /**
     * 提交银联支付申请
     */
    static final int Acton_Order_UPPay = 1008;
    /**
     * 跳转到订票确定界面，显示车票
     */
    static final int Action_Order_BusData_Ticket = 1009; 
    /**
     * 邮寄车票
     */
    static final int Action_Order_Send_Mail = 1010;
    /**
     * 显示条形码界面
     */
    static final int Action_Order_ShowBarcode = 1011;
    /**
     * 车票分享
     */
    static final int Action_Order_Share = 1012;
    /**
     * 跳转到订单尾款补款
     */
    static final int Action_Order_BusData_Order_Last_Pay = 1013;
    /**
     * 建行支付
     */
    static final int Acton_Order_CCB = 1014;
    /**
     * 订票返回转发
     */
    static final int Acton_Order_Action = 1015;
    /**
     * 跳转到确认订票列表
     */
    static final int Action_Order_BX_list = 1016;
    /**
     * 返回到订票界面
     */
    final static int Action_Back_To_Order = -10;

    //订单列表
    /**
     * 跳转到订单支付界面
     */
    static final int Action_MyOrder_Go_Order_Pay = 2001;
    /**
     * 跳转到车票查询界面
     */
    static final int Action_MyOrder_Go_Ticket = 2002;
    /**
     * 跳转到已确认订单列表
     */
    static final int Action_MyOrder_Ticket_List = 2003;
    /**
     * 联系人管理
     */
    static final int Action_MyOrder_Contact_Manager = 2004;
    /**
     * 跳转到待支付订单列表
     */
    static final int Action_MyOrder_Waiting_Pay_List = 2005;
    /**
     * 跳转到已出票列表
     */
    static final int Action_MyOrder_Has_Ticketed_List = 2006;

    //Tabbar定义，用于主界面切换
    static final int Action_Order = 10;
    static final int Action_MyOrder = 20;
    static final int Action_KB = 30;
    
    static final int Action_KB_Workflow = 3001;
    static final int Action_KB_Readme = 3002;
    
    static final int Action_Back = -1;
    
    /**
     * 显示出错对话框
     * 
     * @param title 异常标题
     * @param msg 异常信息
     */
    public void showAlert(String title, String msg);
    /**
     * 显示出错对话框并指定消息框的点击回调方法
     * 
     * @param title 异常标题
     * @param msg 异常信息
     * @param listener 对话框点击事件回调方法
     */
    public void showAlert(String title, String msg, AlertFragment.DialogClickListener listener);
    /**
     * 做操作
     * 
     * @param action 操作代码
     */
    public void doAction(int action);
    /**
     * 做操作，指定返回回调方法
     * 
     * @param action 操作代码
     * @param listener 操作回调方法
     */
    public void doAction(int action, actionCallBackListener listener);
    
    public interface actionCallBackListener {
    	/**
    	 * 操作回调抽象方法
    	 * 
    	 * @param success 操作是否成功
    	 */
    	void callBack(boolean success);
    }
}
