/*
 * Declares every server request the app makes, each returning nothing and taking a
 * ResultHandlerCallback as its last parameter, so results arrive only through that callback's
 * rcNNNN methods. ActionImpl implements it by sending each call as an HTTP request. The count and
 * startIndex pairs page list results. Ids such as varBusinessEnterId, userId and productId are
 * passed through to the server as given.
 */
package com.prinozo.bs.controller;

import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.ResultHandler.ResultHandlerCallback;

import java.io.File;
import java.util.List;

/**
 * 与服务器交互的所有请求, 结果在主线程交给回调
 * 
 */
public interface Action {

	/** 登录 */
	void Login(String userName, String password, ResultHandlerCallback cb);

	/** 获取(刷新)Token */
	void getToken(ResultHandlerCallback cb);

	/** 检查版本更新 */
	void updateApp(boolean isRefresh, ResultHandlerCallback cb);

	/** 获取配置信息 */
	void GetConfigInfo(ResultHandlerCallback cb);

	/** 商品列表, startIndex 从1开始 */
	void getProducesList(String keyWords, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb);

	/** 便民服务 */
	void getConSearchService(boolean isRefresh, ResultHandlerCallback cb);

	/** 热门搜索标签 */
	void getHotSearchLabel(boolean isRefresh, ResultHandlerCallback cb);

	/**
	 * Paged product search by free-text keywords; count and startIndex page the results as in
	 * getProducesList.
	 */
	void searchByKeyWords(String keyWords, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb);

	/**
	 * Paged search by a convenience-service id, with the same paging rules.
	 */
	void searchByCons(String consId, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb);

	/**
	 * Paged search by a hot-search label id, with the same paging rules.
	 */
	void searchByHotLabel(String labelId, int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb);

	/** 商家列表 */
	void getMerchantList(int count, int startIndex, boolean isRefresh, ResultHandlerCallback cb);

	/**
	 * Details of one merchant, keyed by the same varBusinessEnterId used by the other merchant and
	 * booking calls.
	 */
	void getMerchantDetail(String varBusinessEnterId, ResultHandlerCallback cb);

	/**
	 * One news item of the merchant given by varBusinessEnterId.
	 */
	void getMerchantNewsDetail(String varBusinessEnterId, int newsId, ResultHandlerCallback cb);

	/**
	 * Details of one product by its numeric id.
	 */
	void getProduceDetail(int productId, ResultHandlerCallback cb);

	/** 商家预订表单 */
	void getMerchantOrderFields(String varBusinessEnterId, String userId, ResultHandlerCallback cb);

	/** 预订, extFields 为 UpBusinessExtField 数组的JSON */
	void BusinessesBook(String userId, String varBusinessEnterId, int productId, int count, String extFields,
			ResultHandlerCallback cb);

	/** 订单列表: 0 待付款, 1 已付款, 2 待消费 */
	void getOrderList(String userId, int orderStatus, boolean isRefresh, ResultHandlerCallback cb);

	/** 我的预订 */
	void getMyOrderList(String userId, boolean isRefresh, ResultHandlerCallback cb);

	/**
	 * Details of one order by its numeric id.
	 */
	void getOrderDetail(int orderId, boolean isRefresh, ResultHandlerCallback cb);

	/** 删除预订 */
	void deleteOrder(int bookId, String userId, ResultHandlerCallback cb);

	/** 评价订单, imagePaths 为本地图片路径 */
	void gradeOrder(int orderId, int score, String content, boolean anonymous, List<String> imagePaths,
			ResultHandlerCallback cb);

	/** 获取短信验证码: operType 0 注册, 1 找回密码 */
	void getSMSCheckCode(String phone, int operType, ResultHandlerCallback cb);

	/**
	 * Registers an account for a phone number; checkCode is the SMS verification code.
	 */
	void register(String phone, String userName, String password, String checkCode, ResultHandlerCallback cb);

	/**
	 * Sets a new password for a phone number, verified by an SMS code.
	 */
	void modifyPassWord(String phone, String password, String checkCode, ResultHandlerCallback cb);

	/** 修改个人信息, needUpdatePhoto 时 userThumb 为本地图片路径 */
	void updateUserInfo(UserInfo userInfo, boolean needUpdatePhoto, ResultHandlerCallback cb);

	/** 上传(纠错)商家信息 */
	void uploadBussiness(String name, String varBusinessEnterId, String address, String longLat, String phone,
			String description, List<File> images, ResultHandlerCallback cb);

	/** 立即购买: 提交订单 */
	void submitOrder(String userId, int productId, int count, ResultHandlerCallback cb);

}
