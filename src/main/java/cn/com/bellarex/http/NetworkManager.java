/*
 * Queues protobuf requests over one socket connection, and HTTP requests, on separate pausable
 * pools, and routes decoded socket responses back to the waiting request or to a receiver module.
 * A socket request is encoded with a shared PBObject and wrapped in a FutureTask whose done()
 * reconnects if the cmd needs it, arms a timeout keyed by msgId in socketRequestQueue and sends. A
 * matching response, that timeout or a cancel then reports through the request's ResultCallback.
 * The send, receive, resume and cancel paths all share socketRequestQueue and lock. The socket
 * request and response pools start paused, so callers must call resumeSocketRequest and
 * resumeSocketResponse before ordinary traffic flows; login and logout traffic uses
 * accountExecutor, which nothing here pauses.
 */
package cn.com.bellarex.http;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.logic.BaseLogic;
import cn.com.bellarex.logic.ReceiverLogic;
import cn.com.bellarex.util.DelayedTaskScheduler;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.PausableThreadPoolExecutor;
import cn.com.bellarex.util.PriorityThreadFactory;
import cn.com.bellarex.protobuf.BitConverter;
import cn.com.bellarex.protobuf.ClientInfoMap;
import cn.com.bellarex.protobuf.PBObject;
import cn.com.bellarex.protobuf.ProtocolInferface;
import cn.com.bellarex.protobuf.account.Reg2V5ReqArgs;

import com.feinno.serialization.protobuf.ProtoEntity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络协议请求任务管理类
 */
public class NetworkManager {
	private final String logTag = "NetworkManager";

	// 字符集编码
	private final String charset = "UTF-8";

	// 语言
	private final String language = "zh";

	// 任务缓存队列容量的最大值
	private final int maxQueueSize = 512;

	/**
	 * Handed to pbRequest.setOption in the constructor; nothing else in this class writes it.
	 */
	private final byte[] options = new byte[4];

	// tcp socket任务锁
	private final byte[] lock = new byte[0];

	// 模块管理对象
	private final Map<Integer, BaseLogic> logicHandlers;

	// 网络连接断开监听器
	private final DisconnectListener connectionListener;

	// 任务工作监听器
	private final WorkListener workListener;

	// 网络状态标示
	private boolean isConnected;

	// 当前apn类型
	private int apnType;

	// 用于组装请求的Pb对象
	private final PBObject pbRequest;

	// 发送socket请求的超时任务调度器
	private final DelayedTaskScheduler socketRequestQueue;

	// 超时调度器，用来管理网络切换时的延迟执行任务
	private final DelayedTaskScheduler timeoutScheduler;

	// 网络切换时，处理socket请求的任务
	private final Runnable resumeSocketRequestTask;

	// socket客户端
	private final SocketClient socketClient;

	// http客户端
	private final HttpClient2 httpClient;

	/**
	 * Runs login/logout requests and responses; nothing pauses it, so account traffic proceeds
	 * while the other socket pools are still paused.
	 */
	private final PausableThreadPoolExecutor accountExecutor;

	/**
	 * Runs all other socket requests, each one connecting if needed and sending in done(); paused
	 * at construction and whenever the connection drops.
	 */
	private final PausableThreadPoolExecutor socketRequestExecutor;

	/**
	 * Handles presence responses; paused until resumeSocketResponse, and its queue is emptied
	 * whenever a login or logout request is sent.
	 */
	private final PausableThreadPoolExecutor socketResponsePresenceExecutor;

	/**
	 * Handles every remaining non-account response with up to three threads; paused until
	 * resumeSocketResponse.
	 */
	private final PausableThreadPoolExecutor socketResponseExecutor;

	/**
	 * Runs HttpRequestTask work; nothing pauses it, so HTTP traffic does not wait for the socket
	 * pools.
	 */
	private final PausableThreadPoolExecutor httpRequestExecutor;

	/**
	 * Socket请求任务执行时，执行任务的每一个环节的内部处理
	 */
	private class ConnectionCheckTask implements Callable<Boolean> {
		private final SocketRequest<ProtoEntity, ProtoEntity> request;
		private final byte[] encodedBytes;

		private ConnectionCheckTask(SocketRequest<?, ?> request,
				byte[] encodedBytes) {
			this.request = (SocketRequest<ProtoEntity, ProtoEntity>) request;
			this.encodedBytes = encodedBytes;
		}

		/**
		 * The Boolean is only a snapshot of isConnected taken when a pool thread picks the task
		 * up; connecting and sending happen afterwards in SocketRequestTask.done, and false there
		 * leads to a -101 callback.
		 */
		@Override
		public Boolean call() throws Exception {
			if (workListener != null) {
				workListener.onTaskStart();
			}
			return isConnected;
		}
	}

	/**
	 * 当前发送Socket请求的每一个环节的处理
	 * 
	 */
	private class SocketRequestTask extends FutureTask<Boolean> {
		/**
		 * Null unless built from a ConnectionCheckTask; every construction in this class passes
		 * one, and done(), cancelWithStatus and toString all dereference it.
		 */
		private ConnectionCheckTask sendCallable;

		private SocketRequestTask(Callable<Boolean> callable) {
			super(callable);
			if (callable instanceof ConnectionCheckTask) {
				this.sendCallable = (ConnectionCheckTask) callable;
			}
		}

		@Override
		protected void done() {
			try {
				if (get() && !isCancelled()) {
					// For a cmd that needs a fresh connection, the socket is closed and reopened
					// before sending; first, the timers of other pending requests whose cmds also
					// need one are removed by cancelTimer alone, so their callbacks are not
					// invoked here.
					boolean needSocketConnect = ClientInfoMap.isNeedSocketConnectCmd(this.sendCallable.request.getCmd());
					// Cmd 10102 with reg type 2 and a positive mobile number is sent on the
					// existing connection instead of reconnecting.
					if (this.sendCallable.request.getCmd() == 10102){
						Reg2V5ReqArgs reg2V5ReqArgs = (Reg2V5ReqArgs) this.sendCallable.request.getReqArgs();
						if (reg2V5ReqArgs!=null && reg2V5ReqArgs.getRegType()==2
								&& reg2V5ReqArgs.getMobileno()>0){
							needSocketConnect = false;
						}
					}
					if (needSocketConnect) {
						synchronized (lock) {
							List<Runnable> tasks = socketRequestQueue
									.getPendingTasks();
							if (tasks != null && !tasks.isEmpty()) {
								for (Runnable task : tasks) {
									RequestTimeoutTask timeoutTask = (RequestTimeoutTask) task;
									if (this.sendCallable.request.getMsgId() != timeoutTask.requestTask.sendCallable.request
											.getMsgId())
										if (ClientInfoMap
												.isNeedSocketConnectCmd(timeoutTask.requestTask.sendCallable.request
														.getCmd())) {
											timeoutTask.requestTask
													.cancelTimer();
										}
								}
								tasks.clear();
							}
						}
						socketClient.close();
						// A failed connect is reported as -102 through cancel, and nothing is sent
						// or timed.
						if (!socketClient.connect()) {
							cancel(true);
							return;
						}
					}

					this.sendCallable.request.markSendTime();
					if (DebugLog.enabled) {
						DebugLog.log(logTag, "send.task = " + this);
					}
					// A request timeout of zero or less falls back to getTimeout: 180000 ms for
					// send-message cmds, 60000 ms otherwise.
					long timeout = this.sendCallable.request.getTimeout();
					if (timeout <= 0) {
						timeout = getTimeout(this.sendCallable.request.getCmd());
					}
					// The timer runs only for the rest of the budget. Example: a 60000 ms timeout
					// with 15000 ms already used arms a 45000 ms timer. It is keyed by msgId so a
					// matching response can find and cancel it, and it is armed before the bytes go
					// out, so that a fast response finds it.
					socketRequestQueue.scheduleWithKey(this.sendCallable.request.getMsgId(),
									new RequestTimeoutTask(
											this.sendCallable.request, this),
									timeout - this.sendCallable.request.getUpTime());
					socketClient.send(this.sendCallable.encodedBytes);
				} else {
					// get() returned false, meaning ConnectionCheckTask saw no network, so the
					// callback receives -101.
					cancelWithStatus(-101);
				}
			} catch (InterruptedException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "InterruptedException", e);
				}
				// The task is already complete when done() runs, so super.cancel has no effect;
				// what remains is the -102 callback from the overridden cancel.
				cancel(true);
			} catch (ExecutionException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "ExecutionException", e);
				}
				cancel(true);
			} catch (CancellationException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "CancellationException", e);
				}
				cancel(true);
			} catch (IOException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "IOException", e);
				}
				socketClient.close();
				long timeout = this.sendCallable.request.getTimeout();
				if (timeout <= 0) {
					timeout = getTimeout(this.sendCallable.request.getCmd());
				}
				// A send failure on a non-login/logout request within budget is retried: its timer
				// is dropped, the request pool paused, the listener told of the disconnect, and
				// the request queued again for re-encoding behind the pause. Example: timeout
				// 60000 with upTime 20000 retries; upTime 60000, a login cmd or no listener gives
				// -102 instead.
				if (!ClientInfoMap.isLoginAndLogoutCmd(this.sendCallable.request.getCmd()) && this.sendCallable.request
								.getUpTime() < timeout && connectionListener != null) {
					cancelTimer();
					pauseSocketRequest();
					connectionListener.onDisconnected();
					sendSocketRequest(this.sendCallable.request);
				} else {
					cancel(true);
				}
			}
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// Reports -102 before delegating, so every cancel, whether from a rejecting pool,
			// destroy or a failed send, reaches the request callback even when the FutureTask had
			// already completed.
			cancelWithStatus(-102);
			return super.cancel(mayInterruptIfRunning);
		}

		/**
		 * Shared failure path: drops the timer, calls the callback with success false and the
		 * given code, and may tell workListener that all work is done.
		 */
		private void cancelWithStatus(int nativeStatusCode) {
			if (DebugLog.enabled) {
				DebugLog.warn(logTag, "cancel.nativeStatusCode = "
						+ nativeStatusCode + ", " + this);
			}
			cancelTimer();
			if (this.sendCallable.request.getOnSocketResponse() != null) {
				this.sendCallable.request.getOnSocketResponse().onResult(false, null,
						nativeStatusCode);
			}

			// The decision uses socketRequestQueue's count after this request's timer has already
			// been removed, not getQueueSize.
			if (socketRequestQueue.pendingCount() == 1 && workListener != null) {
				workListener.onTaskFinish();
			}
		}

		// 取消当前请求的超时计时
		private void cancelTimer() {
			if (DebugLog.enabled) {
				DebugLog.warn(logTag, "cancelTimer.task = " + this);
			}
			// The key is the msgId that buildSocketBytes copied into the request, the same key
			// scheduleWithKey used when arming.
			socketRequestQueue.cancelByKey(this.sendCallable.request.getMsgId());
		}

		@Override
		public String toString() {
			// Built for log lines; userId is read from the shared pbRequest, so it shows the
			// current value set by setUserId rather than one captured at send time.
			ProtoEntity reqArgs = this.sendCallable.request
					.getReqArgs();

			StringBuffer sb = new StringBuffer();
			sb.append(SocketRequestTask.class.getSimpleName());
			sb.append(" [");
			sb.append("userId = ").append(pbRequest.getUserId());
			sb.append(", cmdName = ")
					.append(reqArgs == null ? null : reqArgs.getClass()
							.getName());
			sb.append(", cmd = ").append(this.sendCallable.request.getCmd());
			long bodySize = this.sendCallable.encodedBytes == null ? 0
					: this.sendCallable.encodedBytes.length;
			sb.append(", packageSize = ").append(FileUtils.formatSize(bodySize));
			sb.append(", request = ").append(this.sendCallable.request);
			sb.append(", pbEntity = ").append(
					reqArgs == null ? null : reqArgs.toString());
			sb.append("]");

			return sb.toString();
		}
	}

	/**
	 * Socket超时处理
	 */
	private class RequestTimeoutTask extends TimerTask {
		private final SocketRequestTask requestTask;

		private RequestTimeoutTask(SocketRequest<?, ?> request,
				SocketRequestTask requestTask) {
			this.requestTask = requestTask;
		}

		/**
		 * Fires when the remaining budget runs out with no matching response; since the response
		 * path finds requests only through this task, a reply arriving after it fires is dropped.
		 */
		@Override
		public void run() {

			this.requestTask.cancelWithStatus(-100);

		}
	}

	/**
	 * Socket响应任务，需要和ResponseParser配合使用
	 */
	private class SocketResponseTask extends FutureTask<PBObject> {
		/**
		 * Kept so done() can read the parsed PBObject and the parse time after call() has
		 * returned.
		 */
		ResponseParser parseCallable;

		private SocketResponseTask(Callable<PBObject> callable) {
			super(callable);
			parseCallable = (ResponseParser) callable;
		}

		@Override
		protected void done() {
			try {
				// A null parse result or a cancel skips dispatch; exceptions thrown by the parser
				// surface as ExecutionException and are only logged.
				if (get() != null && !isCancelled()) {
					int logicIndex = BitConverter.getLogicId(parseCallable.responsePbObject.getCMD());
					if (DebugLog.enabled) {
						DebugLog.log(logTag, "receive.task = " + this);
					}
					// Logic id 9 responses are pushed to the ReceiverLogic as events instead of
					// being matched to a request.
					if (9 == logicIndex) {
						if (logicHandlers.containsKey(logicIndex)) {
							((ReceiverLogic) logicHandlers.get(logicIndex)).dispatchEvent(new CmdEntity(parseCallable.responsePbObject.getCMD(), parseCallable.responsePbObject.getEntity()));
						}
					}else {
						// cancelByKey both stops the timer and returns it, linking the response to
						// its request by msgId; a matched response reports success with status -1.
						RequestTimeoutTask task = (RequestTimeoutTask) socketRequestQueue.cancelByKey(parseCallable.responsePbObject.getMsgId());
						if (task != null) { // 超时的请求，在超时里会进行处理
							SocketRequest<ProtoEntity, ProtoEntity> request = task.requestTask.sendCallable.request;
							if (request.getOnSocketResponse() != null) {
								request.getOnSocketResponse().onResult(true, parseCallable.responsePbObject.getEntity(), -1);
							}
						}
					}
				}
			} catch (InterruptedException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "InterruptedException", e);
				}
			} catch (ExecutionException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "ExecutionException", e);
				}
			} catch (CancellationException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "CancellationException", e);
				}
			} finally {
				// This task still counts as active in its pool while done() runs, so a total of 1
				// marks the last task across the four pools getQueueSize counts; accountExecutor
				// is not among them.
				if (getQueueSize() == 1 && workListener != null) {
					workListener.onTaskFinish();
				}
			}
		}

		@Override
		public String toString() {
			ProtoEntity pbEntity = parseCallable.responsePbObject.getEntity();

			StringBuffer sb = new StringBuffer();
			sb.append(SocketResponseTask.class.getSimpleName());
			sb.append(" [ ");
			sb.append("mParseTime = ").append(parseCallable.parseCostMillis);
			sb.append(", packageSize = ").append(
					FileUtils.formatSize(parseCallable.responsePbObject.getPackageSize()));
			sb.append(", userId = ").append(parseCallable.responsePbObject.getUserId());
			sb.append(", cmdName = ").append(
					pbEntity == null ? null : pbEntity.getClass().getName());
			sb.append(", cmd = ").append(parseCallable.responsePbObject.getCMD());
			sb.append(", msgId = ").append(parseCallable.responsePbObject.getMsgId());
			sb.append(", pbEntity = ").append(
					pbEntity != null ? pbEntity.toString() : null);
			sb.append("]");

			return sb.toString();
		}
	}

	/**
	 * SOCKET响应结果统一处理
	 * 
	 */
	private class ResponseParser implements Callable<PBObject> {
		private final ProtocolInferface.ProtocolEntity entity;
		private PBObject responsePbObject;
		private long parseCostMillis;

		private ResponseParser(ProtocolInferface.ProtocolEntity entity) {
			this.entity = entity;
		}

		@Override
		public PBObject call() throws Exception {
			return parse();
		}

		/**
		 * Runs on a pool thread, keeping decoding off the thread that calls onReceive;
		 * responsePbObject stays null until parserBody returns.
		 */
		public PBObject parse() throws Exception {
			if (workListener != null) {
				workListener.onTaskStart();
			}
			long parseBeginMillis = System.currentTimeMillis();
			responsePbObject = ProtocolInferface.parserBody(entity);
			parseCostMillis = System.currentTimeMillis() - parseBeginMillis;
			return responsePbObject;
		}
	}

	private class HttpRequestCallable implements Callable<HttpResponse2> {
		private final HttpRequest2 request;

		private HttpRequestCallable(HttpRequest2 request) {
			this.request = request;
		}

		@Override
		public HttpResponse2 call() throws Exception {
			return execute();
		}

		/**
		 * Offline, a response carrying -101 is returned rather than thrown, so done() hands it to
		 * the listener as an ordinary response without retrying.
		 */
		public HttpResponse2 execute() throws Exception {
			if (workListener != null) {
				workListener.onTaskStart();
			}
			HttpResponse2 response;
			if (isConnected) {
				// The count is raised before each attempt, so hasRetriesLeft in done() already
				// sees this attempt.
				this.request.incrementRetryCount();
				response = executeHttpRequest(this.request);
			} else {
				response = new HttpResponse2(null, -101,
						null);
			}

			return response;
		}
	}

	private class HttpRequestTask extends FutureTask<HttpResponse2> {
		private final HttpRequestCallable httpCall;

		private HttpRequestTask(Callable<HttpResponse2> callable) {
			super(callable);
			this.httpCall = (HttpRequestCallable) callable;
		}

		@Override
		protected void done() {
			try {
				HttpResponse2 response = get();
				if (response != null && !isCancelled()) {
					if (this.httpCall.request.getListener() != null) {
						this.httpCall.request.getListener().onResponse(response);
					}
				}
			} catch (InterruptedException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "InterruptedException", e);
				}
			} catch (ExecutionException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "ExecutionException", e);
				}

				// Only a thrown exception is retried, by submitting the same request as a new
				// task; once retries are used up, a SocketTimeoutException cause yields -100 and
				// anything else -102.
				if (this.httpCall.request.hasRetriesLeft()) {
					sendHttpRequest(this.httpCall.request);
				} else {
					if (e.getCause() instanceof SocketTimeoutException) {
						cancelWithStatus(-100);
					} else {
						cancel(true);
					}
				}
			} catch (CancellationException e) {
				if (DebugLog.enabled) {
					DebugLog.log(logTag, "CancellationException", e);
				}
			} finally {
				if (getQueueSize() == 1 && workListener != null) {
					workListener.onTaskFinish();
				}
			}
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			cancelWithStatus(-102);
			return super.cancel(mayInterruptIfRunning);
		}

		/**
		 * Unlike the socket variant there is no timer to drop; the listener receives an
		 * HttpResponse2 with null parts and the given code.
		 */
		private void cancelWithStatus(int nativeStatusCode) {
			if (DebugLog.enabled) {
				DebugLog.warn(logTag, "cancel.nativeStatusCode = "
						+ nativeStatusCode + ", " + this);
			}
			if (this.httpCall.request.getListener() != null) {
				this.httpCall.request.getListener().onResponse(
						new HttpResponse2(null, nativeStatusCode, null));
			}
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(HttpRequestTask.class.getSimpleName());
			sb.append(" [");
			sb.append("request = ").append(this.httpCall.request);
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * 获取各线程池中正在执行和等待执行的任务总数
	 */
	private int getQueueSize() {
		// Sums running plus queued tasks in four pools, leaving out accountExecutor; it serves
		// both as the 512-task admission limit and to detect the last finishing task.
		int socketRequestCount = socketRequestExecutor.getActiveCount()
				+ socketRequestExecutor.getQueue().size();
		int httpRequestCount = httpRequestExecutor.getActiveCount()
				+ httpRequestExecutor.getQueue().size();
		int socketResponsePresenceCount = socketResponsePresenceExecutor
				.getActiveCount()
				+ socketResponsePresenceExecutor.getQueue().size();
		int socketResponseCount = socketResponseExecutor.getActiveCount()
				+ socketResponseExecutor.getQueue().size();
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "getQueueSize.socketRequestCount = "
					+ socketRequestCount + ", httpRequestCount = "
					+ httpRequestCount + ", socketResponsePresenceCount = "
					+ socketResponsePresenceCount + ", socketResponseCount = "
					+ socketResponseCount);
		}
		return socketRequestCount + httpRequestCount
				+ socketResponsePresenceCount + socketResponseCount;
	}

	/**
	 * 获取指定cmd的Socket请求的默认超时时间
	 */
	private long getTimeout(int cmd) {
		// Example: a send-message cmd gets 3 × 60 × 1000 = 180000 ms; every other cmd gets 60000
		// ms.
		if(ClientInfoMap.isSendMessageCmd(cmd)) {
			return 3L * 60L * 1000L;
		}
		return 60L * 1000L;
	}

	// 构造器
	public NetworkManager(Map<Integer, BaseLogic> logicHandlers,
			String deviceId,
			DisconnectListener connectionListener,
			WorkListener workListener) {
		this.logicHandlers = logicHandlers;
		this.connectionListener = connectionListener;
		this.workListener = workListener;

		// Every socket packet is encoded from this one PBObject, so the options and userId set on
		// it apply to all of them.
		this.pbRequest = new PBObject((byte) 1, true,
				"LAUNCHER", deviceId);
		this.pbRequest.setOption(this.options);
		this.socketRequestQueue = new DelayedTaskScheduler(
				"TaskManagerSocketRequest");
		this.timeoutScheduler = new DelayedTaskScheduler(
				"TaskManagerSensitivityTimeOver");
		// Held as one instance so timeoutScheduler can cancel exactly the call it scheduled when
		// the network returns.
		this.resumeSocketRequestTask = new Runnable() {
			@Override
			public void run() {
				resumeSocketRequest();
			}
		};

		socketClient = new SocketClient(new SocketClient.ReceiveListener() {
			@Override
			public void onReceive(ProtocolInferface.ProtocolEntity entity) {
				// A null entity ends the connection here: requests are paused, pending non-message
				// requests fail with -102, and message requests keep their timers so
				// resumeSocketRequest can resend them.
				if (entity == null) { // 中断
					closeSocket();
					pauseSocketRequest();
					cancelNotSendMessageSocketRequest();
					if (NetworkManager.this.connectionListener != null) {
						NetworkManager.this.connectionListener.onDisconnected();
					}
				} else {
					// Login/logout responses go to the unpaused account pool, so they are handled
					// before resumeSocketResponse opens the other two response pools.
					if (ClientInfoMap.isLoginAndLogoutCmd(entity.cmd)) {
						accountExecutor.execute(new SocketResponseTask(
								new ResponseParser(entity)));
					} else if (ClientInfoMap.isPresenceResponseCmd(entity.cmd)) {
						socketResponsePresenceExecutor
								.execute(new SocketResponseTask(
										new ResponseParser(entity)));
					} else {
						socketResponseExecutor.execute(new SocketResponseTask(
								new ResponseParser(entity)));
					}
				}
			}
		});
		socketClient.setTimeout(22500);

		httpClient = new HttpClient2();
		httpClient.setAcceptCharset(charset);
		httpClient.setAcceptLanguage(language);

		// An idle thread here waits 10000 seconds before exiting, against 5 seconds in the other
		// pools; any refused task, such as one submitted after destroy, is cancelled, which for
		// request tasks reports -102 to their callback.
		accountExecutor = new PausableThreadPoolExecutor(0, 1, 10000L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new PriorityThreadFactory("ExecutorAccount"),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						if (r instanceof FutureTask<?>) {
							((FutureTask<?>) r).cancel(true);
						}
						if (DebugLog.enabled) {
							DebugLog.log(logTag,
									"mExecutorAccount.rejectedExecution.r = "
											+ r);
						}
					}
				});

		socketRequestExecutor = new PausableThreadPoolExecutor(0, 1, 5L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new PriorityThreadFactory("ExecutorSocketRequest"),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						if (r instanceof FutureTask<?>) {
							((FutureTask<?>) r).cancel(true);
						}
						if (DebugLog.enabled) {
							DebugLog.info(
									logTag,
									"ExecutorSocketRequest.rejectedExecution.r = "
											+ r);
						}
					}
				});
		// Socket requests are accepted from here on but wait until resumeSocketRequest.
		pauseSocketRequest();

		socketResponsePresenceExecutor = new PausableThreadPoolExecutor(0, 1,
				5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new PriorityThreadFactory("ExecutorSocketResponsePresence"),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						if (r instanceof FutureTask<?>) {
							((FutureTask<?>) r).cancel(true);
						}
						if (DebugLog.enabled) {
							DebugLog.info(
									logTag,
									"ExecutorSocketResponsePresence.rejectedExecution.r = "
											+ r);
						}
					}
				});
		// Non-account responses wait until resumeSocketResponse.
		socketResponsePresenceExecutor.pause();

		socketResponseExecutor = new PausableThreadPoolExecutor(0, 3, 5L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new PriorityThreadFactory("ExecutorSocketResponse"),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						if (r instanceof FutureTask<?>) {
							((FutureTask<?>) r).cancel(true);
						}
						if (DebugLog.enabled) {
							DebugLog.info(
									logTag,
									"ExecutorSocketResponse.rejectedExecution.r = "
											+ r);
						}
					}
				});
		socketResponseExecutor.pause();

		httpRequestExecutor = new PausableThreadPoolExecutor(0, 3, 5L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new PriorityThreadFactory("ExecutorHttpRequest", 10),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						if (r instanceof FutureTask<?>) {
							((FutureTask<?>) r).cancel(true);
						}
						if (DebugLog.enabled) {
							DebugLog.info(
									logTag,
									"ExecutorHttpRequest.rejectedExecution.r = "
											+ r);
						}
					}
				});
	}

	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 */
	public void setUserId(int userId) {
		// Stored on the shared pbRequest and so carried by every socket packet encoded afterwards.
		this.pbRequest.setUserId(userId);
	}

	/**
	 * 设置Socket连接地址
	 * 
	 * @param address
	 */
	public void setSocketAddress(String address) {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "setSocketAddress.address = " + address);
		}
		this.socketClient.setAddress(address);
	}

	/**
	 * 设置网络状态
	 * 
	 * @param isNetworkConnected
	 * @param currentApnType
	 */
	public void onNetworkChanged(boolean isNetworkConnected, int currentApnType) {
		// On loss the request pool pauses and the socket closes at once, and resumeSocketRequest
		// is scheduled 5000 ms later; if the network is back by then that call resends message
		// requests still within budget, otherwise every pending request gets -101. Regaining the
		// network only cancels that scheduled call.
		this.isConnected = isNetworkConnected;
		this.apnType = currentApnType;
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "onNetworkChanged.mIsNetworkConnected = "
					+ this.isConnected + ", mCurrentApnType = " + this.apnType);
		}
		if (this.isConnected) {
			timeoutScheduler.cancel(resumeSocketRequestTask);
		} else {
			pauseSocketRequest();
			closeSocket();

			timeoutScheduler.schedule(resumeSocketRequestTask, 5000L);
		}
	}

	/**
	 * 恢复socket请求的发送；已连接时重新发送未超时的消息请求，未连接时取消等待中的请求
	 */
	public void resumeSocketRequest() {
		if (DebugLog.enabled) {
			DebugLog.log(logTag,
					"resumeSocketRequest.mExecutorSocketRequest = "
							+ socketRequestExecutor);
		}
		// The pool resumes first, so requests resent below start running as soon as they are
		// queued.
		socketRequestExecutor.resume();

		List<SocketRequest<?, ?>> resends = null;
		synchronized (lock) {
			List<Runnable> tasks = socketRequestQueue.getPendingTasks();
			if (DebugLog.enabled) {
				DebugLog.info(logTag,
						"resumeSocketRequest.tasks.size = "
								+ (tasks == null ? 0 : tasks.size()));
			}
			// Example: a send-message request with a 180000 ms budget and upTime 30000 is resent;
			// one with upTime 200000, or any non-message request, is not resent and gets no
			// callback here.
			if (tasks != null && !tasks.isEmpty()) {
				if (isConnected) {
					resends = new ArrayList<SocketRequest<?, ?>>();
					for (Runnable task : tasks) {
						RequestTimeoutTask requestTimeoutTask = (RequestTimeoutTask) task;
						long timeout = requestTimeoutTask.requestTask.sendCallable.request
								.getTimeout() > 0 ? requestTimeoutTask.requestTask.sendCallable.request
								.getTimeout() : getTimeout(requestTimeoutTask.requestTask.sendCallable.request
								.getCmd());
						if (ClientInfoMap
								.isSendMessageCmd(requestTimeoutTask.requestTask.sendCallable.request
										.getCmd())
								&& requestTimeoutTask.requestTask.sendCallable.request
										.getUpTime() < timeout
								&& !requestTimeoutTask.requestTask.isCancelled()) {
							// The old timer is removed first; sendSocketRequest re-encodes the
							// request and a new timer is armed when it is sent.
							requestTimeoutTask.requestTask.cancelTimer();
							resends.add(requestTimeoutTask.requestTask.sendCallable.request);
						}
					}
				} else {
					for (Runnable task : tasks) {
						RequestTimeoutTask requestTimeoutTask = (RequestTimeoutTask) task;
						requestTimeoutTask.requestTask
								.cancelWithStatus(-101);
					}
				}

				tasks.clear();
			}
		}

		// Resends run after the lock is released; sendSocketRequest takes it again for encoding
		// and queueing.
		if (resends != null) {
			for (SocketRequest<?, ?> resend : resends) {
				sendSocketRequest(resend);
			}

			resends.clear();
		}
	}

	/**
	 * 恢复PRESENCE和其他socket响应的处理
	 */
	public void resumeSocketResponse() {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "resumeSocketResponse.mExecutorSocketResponsePresence = "
							+ socketResponsePresenceExecutor
							+ ", mExecutorSocketResponse = "
							+ socketResponseExecutor);
		}
		socketResponsePresenceExecutor.resume();
		socketResponseExecutor.resume();
	}

	/**
	 * 暂停socket请求发送的线程
	 */
	public void pauseSocketRequest() {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "pauseSocketRequest.mExecutorSocketRequest = "
					+ socketRequestExecutor);
		}
		socketRequestExecutor.pause();
	}

	/**
	 * 关闭Socket连接
	 */
	public void closeSocket() {
		socketClient.close();
	}

	/**
	 * 发送Socket网络请求
	 * 
	 * @param request
	 */
	public void sendSocketRequest(SocketRequest<?, ?> request) {
		sendSocketRequest(request, null);
	}

	private void sendSocketRequest(SocketRequest<?, ?> request, byte[] bytes) {
		synchronized (lock) {
			// Every call in this class passes null bytes, so each request is encoded afresh from
			// the shared pbRequest while the lock is held.
			byte[] encodedBytes = bytes;
			if (encodedBytes == null) {
				encodedBytes = buildSocketBytes(request);
			}

			SocketRequestTask requestTask = new SocketRequestTask(
					new ConnectionCheckTask(request, encodedBytes));

			// Admission limit: once the four counted pools hold 512 tasks in all, the request is
			// refused with -104 and never reaches a pool.
			if (getQueueSize() >= this.maxQueueSize) {
				requestTask.cancelWithStatus(-104);
			} else {
				// A login/logout request drops queued presence responses and skips the paused
				// request pool.
				if (ClientInfoMap.isLoginAndLogoutCmd(request.getCmd())) {
					socketResponsePresenceExecutor.getQueue().clear();
					accountExecutor.execute(requestTask);
				} else {
					socketRequestExecutor.execute(requestTask);
				}
			}
		}
	}

	private byte[] buildSocketBytes(SocketRequest<?, ?> request) {
		// pbRequest is set, encoded and cleared in one pass because it is shared; an encoding
		// failure is only logged and null bytes are returned.
		pbRequest.setCMD(request.getCmd());
		pbRequest.setEntity((ProtoEntity)request.getReqArgs());
		pbRequest.setEncrypte(request.isEncrypted());

		byte[] encodedBytes = null;
		try {
			encodedBytes = ProtocolInferface.wrapper(pbRequest);
		} catch (Exception e) {
			if (DebugLog.enabled) {
				DebugLog.log(logTag, "buildSocketBytes.Exception", e);
			}
		}

		// The msgId is read after wrapper runs and becomes the key for this request's timer and
		// for matching its response.
		request.setMsgId(pbRequest.getMsgId());
		pbRequest.setCMD(-1);
		pbRequest.setEntity(null);
		pbRequest.setEncrypte(false);

		return encodedBytes;
	}

	/**
	 * 发送Http网络请求
	 * 
	 * @param request
	 */
	public void sendHttpRequest(HttpRequest2 request) {
		// Nothing is encoded or checked against the network here; that happens when the task runs.
		HttpRequestTask requestTask = new HttpRequestTask(
				new HttpRequestCallable(request));
		if (getQueueSize() >= this.maxQueueSize) {
			requestTask.cancelWithStatus(-104);
		} else {
			httpRequestExecutor.execute(requestTask);
		}
	}

	/**
	 * 直接发送请求
	 * 
	 * @param request
	 * @throws IOException
	 */
	public HttpResponse2 executeHttpRequest(HttpRequest2 request)
			throws IOException {
		// Runs on the caller's thread with no network check, retry or listener, unlike
		// sendHttpRequest.
		HttpResponse2 response = httpClient.sendRequestDirect(request);
		return response;
	}

	/**
	 * 放弃所有非Message数据包发送
	 */
	private void cancelNotSendMessageSocketRequest() {
		// Only non-message requests are failed with -102; message requests are left without a
		// callback.
		synchronized (lock) {
			List<Runnable> tasks = socketRequestQueue.getPendingTasks();
			if (DebugLog.enabled) {
				DebugLog.info(logTag,
						"cancelNotSendMessageSocketRequest.tasks.size = "
								+ (tasks == null ? 0 : tasks.size()));
			}
			if (tasks != null && !tasks.isEmpty()) {
				for (Runnable task : tasks) {
					RequestTimeoutTask requestTimeoutTask = (RequestTimeoutTask) task;
					if (!ClientInfoMap
							.isSendMessageCmd(requestTimeoutTask.requestTask.sendCallable.request
									.getCmd()))
						requestTimeoutTask.requestTask
								.cancelWithStatus(-102);
				}

				tasks.clear();
			}
		}
	}

	private void cancelAllSocketRequest() {
		// Fails every pending socket request with -102, whatever its cmd.
		synchronized (lock) {
			List<Runnable> tasks = socketRequestQueue.getPendingTasks();
			if (DebugLog.enabled) {
				DebugLog.info(logTag, "canceAllSocketRequest.tasks.size = "
						+ (tasks == null ? 0 : tasks.size()));
			}
			if (tasks != null && !tasks.isEmpty()) {
				for (Runnable task : tasks) {
					RequestTimeoutTask requestTimeoutTask = (RequestTimeoutTask) task;
					requestTimeoutTask.requestTask
							.cancelWithStatus(-102);
				}

				tasks.clear();
			}
		}
	}

	/**
	 * 退出时清理
	 */
	public void destroy() {
		if (DebugLog.enabled) {
			DebugLog.log(logTag, "destroy");
		}
		// The socket closes first, then pending requests are failed, both schedulers cleared and
		// each pool stopped; tasks that never started are cancelled, so request callbacks still
		// receive -102.
		closeSocket();
		cancelAllSocketRequest();
		socketRequestQueue.cancelAll();
		timeoutScheduler.cancelAll();

		shutdownExecutor(accountExecutor);
		shutdownExecutor(socketRequestExecutor);
		shutdownExecutor(socketResponsePresenceExecutor);
		shutdownExecutor(socketResponseExecutor);
		shutdownExecutor(httpRequestExecutor);
	}

	private void shutdownExecutor(ThreadPoolExecutor executor) {
		// Every task submitted in this class is a FutureTask subclass, so the cast holds for each
		// drained task.
		List<Runnable> list = executor.shutdownNow();
		if (DebugLog.enabled) {
			DebugLog.info(
					logTag,
					"shutdownNow.list.size() = "
							+ (list == null ? 0 : list.size()));
		}
		if (list != null) {
			for (Runnable r : list) {
				((FutureTask<?>) r).cancel(true);
			}
			list.clear();
		}
	}

	/**
	 * 网络请求过程中监听网络状态的变化
	 * 
	 */
	public interface DisconnectListener {
		/**
		 * 网络连接断开时的回调
		 */
		public void onDisconnected();
	}

	/**
	 * 监测任务的生命周期
	 * 
	 */
	public interface WorkListener {
		/**
		 * 当有任务添加到线程池队列进行执行时监听的初次调用
		 */
		public void onTaskStart();

		/**
		 * 在任务全部执行完成时的回调
		 */
		public void onTaskFinish();
	}

	/**
	 * 网络请求完成后的回调处理
	 */
	public interface ResultCallback<RspArgs> {
		/**
		 * 返回请求结果
		 * 
		 * @param success
		 *            请求是否成功
		 * @param rspArgs
		 *            请求返回的数据对象
		 * @param nativeStatusCode
		 *            状态码，成功时为-1
		 */
		public void onResult(boolean success, RspArgs rspArgs,
				int nativeStatusCode);
	}

	/**
	 * Receives the final HttpResponse2 for a request, including those built by cancelWithStatus
	 * with a negative code and null parts.
	 */
	public interface HttpResponseListener {
		public void onResponse(HttpResponse2 response);
	}
}
