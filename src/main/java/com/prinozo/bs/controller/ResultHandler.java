/*
 * Turns one request's raw response text into a Result and calls the matching rcNNNN method of that
 * request's callback on the main thread. sendResult parses on the calling thread, then posts
 * dispatch to the main looper, and dispatch picks the method from the status string.
 * DefaultResultHandlerCallback gives every method an empty body, so subclasses such as
 * TokenProcessHandler override only the statuses they handle.
 */
package com.prinozo.bs.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prinozo.bs.bean.Result;
import com.prinozo.bs.http.RequestEntity;

/**
 * 解析服务器返回的结果, 在主线程按状态码回调 rcNNNN
 * 
 */
public class ResultHandler {

	/**
	 * Carries the callback and is passed back to it, so the callback can tell which request
	 * produced the result.
	 */
	private RequestEntity entity;

	public ResultHandler(RequestEntity entity) {
		this.entity = entity;
	}

	/**
	 * 在当前(后台)线程解析, 在主线程回调; json 为 null 表示网络失败
	 */
	public void sendResult(String json) {
		// Null json never reaches the parser. The result is built before posting, so the main
		// thread only runs dispatch.
		final Result result = json == null ? null : Result.parseToReuslt(json);
		// Posts through a new Handler on the main looper, which works from any calling thread,
		// including one without a looper of its own.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dispatch(result);
			}
		});
	}

	private void dispatch(Result result) {
		ResultHandlerCallback cb = entity.getProcessCallback();
		// If a request was sent without a callback, its parsed result is dropped.
		if (cb == null) {
			return;
		}
		// A switch on a null String would throw, so a null result or null status becomes "", which
		// matches no case. For example, a network failure gives json null, then result null, then
		// status "", and rc999 is called with a null result.
		String status = result == null || result.getStatus() == null ? "" : result.getStatus();
		switch (status) {
		case "1000": cb.rc1000(entity, result); break;
		case "1001": cb.rc1001(entity, result); break;
		case "1002": cb.rc1002(entity, result); break;
		case "2000": cb.rc2000(entity, result); break;
		case "2002": cb.rc2002(entity, result); break;
		case "3000": cb.rc3000(entity, result); break;
		case "3001": cb.rc3001(entity, result); break;
		case "3002": cb.rc3002(entity, result); break;
		case "3003": cb.rc3003(entity, result); break;
		case "3004": cb.rc3004(entity, result); break;
		case "4000": cb.rc4000(entity, result); break;
		case "4001": cb.rc4001(entity, result); break;
		case "4002": cb.rc4002(entity, result); break;
		case "4003": cb.rc4003(entity, result); break;
		case "4004": cb.rc4004(entity, result); break;
		case "4005": cb.rc4005(entity, result); break;
		case "4006": cb.rc4006(entity, result); break;
		default: cb.rc999(entity, result); // 网络、解析失败或未知状态
		}
	}

	/**
	 * 请求结果回调, 方法名为状态码
	 */
	public interface ResultHandlerCallback {
		/** 网络、解析失败或未知状态 */
		void rc999(RequestEntity entity, Result result);
		void rc1000(RequestEntity entity, Result result);
		void rc1001(RequestEntity entity, Result result);
		/** Token失效 */
		void rc1002(RequestEntity entity, Result result);
		/** 成功, 有数据 */
		void rc2000(RequestEntity entity, Result result);
		/** 没有数据 */
		void rc2002(RequestEntity entity, Result result);
		/** 登录成功 */
		void rc3000(RequestEntity entity, Result result);
		/** 密码错误 */
		void rc3001(RequestEntity entity, Result result);
		/** 用户不存在 */
		void rc3002(RequestEntity entity, Result result);
		/** 验证码错误 */
		void rc3003(RequestEntity entity, Result result);
		/** 用户已存在 */
		void rc3004(RequestEntity entity, Result result);
		/** 提交成功 */
		void rc4000(RequestEntity entity, Result result);
		/** 提交失败 */
		void rc4001(RequestEntity entity, Result result);
		/** 修改成功 */
		void rc4002(RequestEntity entity, Result result);
		/** 修改失败 */
		void rc4003(RequestEntity entity, Result result);
		/** 删除成功 */
		void rc4004(RequestEntity entity, Result result);
		/** 删除失败 */
		void rc4005(RequestEntity entity, Result result);
		/** 商品已下架 */
		void rc4006(RequestEntity entity, Result result);
	}

	/**
	 * 默认回调: 什么也不做, 调用者覆盖需要的状态
	 */
	public static class DefaultResultHandlerCallback implements ResultHandlerCallback {

		/**
		 * Kept for subclasses, which read it through getContext.
		 */
		private Context context;

		public DefaultResultHandlerCallback(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public void rc999(RequestEntity entity, Result result) {}
		public void rc1000(RequestEntity entity, Result result) {}
		public void rc1001(RequestEntity entity, Result result) {}
		public void rc1002(RequestEntity entity, Result result) {}
		public void rc2000(RequestEntity entity, Result result) {}
		public void rc2002(RequestEntity entity, Result result) {}
		public void rc3000(RequestEntity entity, Result result) {}
		public void rc3001(RequestEntity entity, Result result) {}
		public void rc3002(RequestEntity entity, Result result) {}
		public void rc3003(RequestEntity entity, Result result) {}
		public void rc3004(RequestEntity entity, Result result) {}
		public void rc4000(RequestEntity entity, Result result) {}
		public void rc4001(RequestEntity entity, Result result) {}
		public void rc4002(RequestEntity entity, Result result) {}
		public void rc4003(RequestEntity entity, Result result) {}
		public void rc4004(RequestEntity entity, Result result) {}
		public void rc4005(RequestEntity entity, Result result) {}
		public void rc4006(RequestEntity entity, Result result) {}
	}
}
