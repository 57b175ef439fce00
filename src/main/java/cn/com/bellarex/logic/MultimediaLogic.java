/*
 * Reacts to login results and to five multimedia intents by sending socket requests through the
 * service. Intents reach handleIntent through two registrations: the multimedia actions and the
 * account login notifications. Each handler builds one request object with fixed field values,
 * wraps it with a result callback in a SocketRequest and submits it with submitTask. No input is
 * read from the multimedia intents, and nothing is broadcast back. The five multimedia callbacks
 * only log a 200 status when DebugLog is enabled.
 */
package cn.com.bellarex.logic;

import android.content.Intent;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.http.NetworkManager.ResultCallback;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMCreateConvRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMFinishDownloadRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMRequireDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMRequireDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendDataRspArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishReqArgs;
import cn.com.bellarex.protobuf.multimedia.MMSendFinishRspArgs;
import cn.com.bellarex.service.FetionService;

import java.util.ArrayList;
import java.util.List;

public class MultimediaLogic extends BaseLogic{

	/**
	 * Tag passed to DebugLog for every log line this class writes.
	 */
	private final String logTag = "MultimediaLogic";

	private final FetionService service;

	public MultimediaLogic (FetionService service){
		super(service);
		this.service = service;
		
		List<String> actions = new ArrayList<String>();
		actions.add("cn.com.bellarex.logic.MessageLogic.ACTION_CREAT_MULTIMEDIA");
		actions.add("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_MULTIMEDIA");
		actions.add("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_FINISH_MULTIMEDIA");
		actions.add("cn.com.bellarex.logic.MessageLogic.ACTION_FINISH_DOWNLOAD_MULTIMEDIA");
		actions.add("cn.com.bellarex.logic.MessageLogic.ACTION_REQUIREDATA_MULTIMEDIA");
		this.service.registerAction(this, actions);
		
		// Unlike the actions above, these are account notifications registered through
		// registerAccountNotify; handleIntent checks for them before the multimedia actions.
		List<String> notifies = new ArrayList<String>();
		notifies.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN");
		notifies.add("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE");
		this.service.registerAccountNotify(this, notifies);
	}
	
	@Override
	public void handleIntent(Intent i) {
		String action = i.getAction();
		if ("cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN".equals(i.getAction())
				|| "cn.com.bellarex.logic.AccountLogic.ACTION_LOGIN_FOR_CACHE".equals(i.getAction())) {

			// The default of -1 makes an intent lacking the status extra count as a failure; only
			// exactly 200 triggers a request, so a failed login sends nothing.
			int code =  i.getIntExtra("cn.com.bellarex.logic.BaseLogic.EXTRA_STATUE_CODE", -1);
			
			if (200 == code) {
				requireDataOnLogin();
			} 
		}else if ("cn.com.bellarex.logic.MessageLogic.ACTION_CREAT_MULTIMEDIA".equals(action)) {
				// Each multimedia action maps to one builder that takes no arguments, so the
				// intent's extras never reach the request.
				createConversation();
		}else if ("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_MULTIMEDIA".equals(action)){
				sendData();
		}else if ("cn.com.bellarex.logic.MessageLogic.ACTION_SEND_FINISH_MULTIMEDIA".equals(action)){
				sendFinish();
		}else if ("cn.com.bellarex.logic.MessageLogic.ACTION_FINISH_DOWNLOAD_MULTIMEDIA".equals(action)){
				finishDownload();
		}else if ("cn.com.bellarex.logic.MessageLogic.ACTION_REQUIREDATA_MULTIMEDIA".equals(action)){
				requireDataPackage();
			}
	}
	
	private void requireDataOnLogin()
	{
		MMRequireDataReqArgs mmRequireDataReqArgs = new MMRequireDataReqArgs();
		mmRequireDataReqArgs.setCallId("1");
		mmRequireDataReqArgs.setContentType("1");
		// The sender id comes from service.getStatusCode(-1), whereas the other builders set a
		// sender or user id of 0.
		mmRequireDataReqArgs.setFromUserId(service.getStatusCode(-1));
		
		SocketRequest<MMRequireDataReqArgs, MMRequireDataRspArgs> task = new SocketRequest<MMRequireDataReqArgs, MMRequireDataRspArgs>(
				mmRequireDataReqArgs, new ResultCallback<MMRequireDataRspArgs>() {
					@Override
					public void onResult(boolean success, MMRequireDataRspArgs arg, int cookies) {
						// The && short-circuits, so arg is read only when the task succeeded.
						if (success && arg.getStatusCode() == 200)
						{
							
						}
					}
				});
		// The method neither returns nor broadcasts anything; the callback above is the only code
		// that sees the reply.
		service.submitTask(task);
	}
	
	private void createConversation(){
		// All fields are fixed: one recipient with id 0, amr audio with bit rate 128, channel 0,
		// content length 0, empty conversation and endpoint ids, and send notification on.
		MMCreateConvReqArgs mmCraeteConvReqArgs = new MMCreateConvReqArgs();
		mmCraeteConvReqArgs.setAdapaterUri("");
		mmCraeteConvReqArgs.setAudioChannel((byte) 0);
		mmCraeteConvReqArgs.setAudioType("amr");
		mmCraeteConvReqArgs.setBitRate((short) 128);
		mmCraeteConvReqArgs.setCallId("1");
		mmCraeteConvReqArgs.setContentLength(0);
		mmCraeteConvReqArgs.setContentType("1");
		mmCraeteConvReqArgs.setConvId("");
		mmCraeteConvReqArgs.setFromEpid("");
		mmCraeteConvReqArgs.setFromUserId(0);
		mmCraeteConvReqArgs.setSendNotify(true);
		List<Integer> toUserId = new ArrayList<Integer>();
		toUserId.add(0);
		mmCraeteConvReqArgs.setToUserId(toUserId);
		mmCraeteConvReqArgs.setVersion(0);
		
		SocketRequest<MMCreateConvReqArgs, MMCreateConvRspArgs> task = new SocketRequest<MMCreateConvReqArgs, MMCreateConvRspArgs>(
				mmCraeteConvReqArgs, new ResultCallback<MMCreateConvRspArgs>() {
					@Override
					public void onResult(boolean success, MMCreateConvRspArgs arg,
							int cookies) {
						// Because success is tested first, a failed task never touches arg, and a
						// non-200 reply is dropped without any log.
						if (success && 200 == arg.getStatusCode()){

							if(DebugLog.enabled)
							{
								DebugLog.log(logTag, "createMul.getStatusCode = " + arg.getStatusCode());
							}
						}
					}
				});

		service.submitTask(task);
	}
	
	private void sendData(){
		MMSendDataReqArgs mmSendDataReqArgs = new MMSendDataReqArgs();
		mmSendDataReqArgs.setCallId("1");
		// Sends a single package, index 1 of a count of 1, whose content is an empty byte array,
		// in conversation "1".
		mmSendDataReqArgs.setContent(new byte[0]);
		mmSendDataReqArgs.setContentType("1");
		mmSendDataReqArgs.setConvId("1");
		mmSendDataReqArgs.setFromUserId(0);
		mmSendDataReqArgs.setPkgCount(1);
		mmSendDataReqArgs.setPkgIdx(1);
		
		SocketRequest<MMSendDataReqArgs, MMSendDataRspArgs> task = new SocketRequest<MMSendDataReqArgs, MMSendDataRspArgs>(
				mmSendDataReqArgs, new ResultCallback<MMSendDataRspArgs>() {
					@Override
					public void onResult(boolean success, MMSendDataRspArgs arg,
							int cookies) {
						if (success && 200 == arg.getStatusCode()){
							if(DebugLog.enabled)
							{
								DebugLog.log(logTag, "sendData.getStatusCode = " + arg.getStatusCode());
							}

						}
					}
				});

		service.submitTask(task);
	}
	
	private void sendFinish(){
		MMSendFinishReqArgs mmSendFinishReqArgs = new MMSendFinishReqArgs();
		mmSendFinishReqArgs.setCallId("1");
		mmSendFinishReqArgs.setContentType("1");
		mmSendFinishReqArgs.setConvId("1");
		mmSendFinishReqArgs.setPkgCount(1);
		// Reports a package count of 1 and a time length of 10 for conversation "1", the same
		// conversation id sendData uses.
		mmSendFinishReqArgs.setTimeLength((short) 10);
		mmSendFinishReqArgs.setUserId(0);
		
		SocketRequest<MMSendFinishReqArgs, MMSendFinishRspArgs> task = new SocketRequest<MMSendFinishReqArgs, MMSendFinishRspArgs>(
				mmSendFinishReqArgs, new ResultCallback<MMSendFinishRspArgs>() {
					@Override
					public void onResult(boolean success, MMSendFinishRspArgs arg,
							int cookies) {
						if (success && 200 == arg.getStatusCode()){
							
							if(DebugLog.enabled)
							{
								DebugLog.log(logTag, "sendFinish.getStatusCode = " + arg.getStatusCode());
							}

						}
					}
				});

		service.submitTask(task);
	}
	
	private void requireDataPackage(){
		MMRequireDataReqArgs mmRequireDataReqArgs = new MMRequireDataReqArgs();
		mmRequireDataReqArgs.setCallId("1");
		mmRequireDataReqArgs.setContentType("1");
		// Asks for package index 0 of conversation "0"; the login variant sets no conversation or
		// package index at all.
		mmRequireDataReqArgs.setConvId("0");
		mmRequireDataReqArgs.setFromUserId(0);
		mmRequireDataReqArgs.setPkgIdx(0);
		
		SocketRequest<MMRequireDataReqArgs, MMRequireDataRspArgs> task = new SocketRequest<MMRequireDataReqArgs, MMRequireDataRspArgs>(
				mmRequireDataReqArgs, new ResultCallback<MMRequireDataRspArgs>() {
					@Override
					public void onResult(boolean success, MMRequireDataRspArgs arg,
							int cookies) {
						if (success && 200 == arg.getStatusCode()){

							if(DebugLog.enabled)
							{
								DebugLog.log(logTag, "requireData.getStatusCode = " + arg.getStatusCode());
							}

						}
					}
				});

		service.submitTask(task);
	}
	
	private void finishDownload(){
		// No field is set, so the request carries whatever default values MMFinishDownloadReqArgs
		// has.
		MMFinishDownloadReqArgs mmFinishDownloadReqArgs = new MMFinishDownloadReqArgs();
		
		SocketRequest<MMFinishDownloadReqArgs, MMFinishDownloadRspArgs> task = new SocketRequest<MMFinishDownloadReqArgs, MMFinishDownloadRspArgs>(
				mmFinishDownloadReqArgs, new ResultCallback<MMFinishDownloadRspArgs>() {
					@Override
					public void onResult(boolean success, MMFinishDownloadRspArgs arg,
							int cookies) {
						// As in the other handlers, logging happens only for a successful task
						// with status 200 and debug logging enabled.
						if (success && 200 == arg.getStatusCode()){
							
							if(DebugLog.enabled)
							{
								DebugLog.log(logTag, "finishDownload.getStatusCode = " + arg.getStatusCode());
							}

						}
					}
				});

		// Submitting is the last step, after the callback is attached to the task.
		service.submitTask(task);
	}
	
	
	
}
