/*
 * Sends one JSON POST per EpgRequest to the /epg/request endpoint of a domain taken from the main
 * DomainMananger, then stores the programme events that come back. init enqueues every call and
 * tags it with its index in requests. onSuccess and onFail run on OkHttp threads, lock on this,
 * count answered calls and collect failed requests. Once every call of a round has answered,
 * checkRetry decides whether init runs again with only the failures. Successful events are
 * converted to milliseconds, saved through VodDao, regrouped by local day and posted to the
 * application handler.
 */
package com.dorravik.cherry.task;

import util.BodyReader;
import util.DeviceIdProvider;
import util.UrlUtil;

import android.os.Handler;
import android.os.Message;

import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.DateEvent;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.EpgResult;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.db.VodDao;



import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;




import net.HttpUtil;

public class EpgRequestManager{
	private static final String TAG = "EpgRequestManager";
	OkHttpClient mClient;
	List<EpgRequest> requests = null;
	/**
	 * Holds the requests of the current round that failed; init copies and clears it before a
	 * retry round.
	 */
	List<EpgRequest> failsRequests = new ArrayList<EpgRequest>();
	VodDao mVodDao;
	private int total = 0;
	private int finish = 0;
	/**
	 * Counts retry rounds started so far; init never resets it, so the cap of three holds for the
	 * life of this instance.
	 */
	private int retry = 0;
	/**
	 * Turns epoch milliseconds into local yyyyMMdd day keys. SimpleDateFormat is not thread-safe,
	 * so it is used only inside synchronized (this) in onSuccess.
	 */
	private SimpleDateFormat sdf;
	public EpgRequestManager(){
		mVodDao = VodDao.newInstances();
		sdf = new SimpleDateFormat("yyyyMMdd");
		OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
		httpBuilder.connectTimeout(5L, TimeUnit.SECONDS);
		httpBuilder.writeTimeout(5L, TimeUnit.SECONDS);
		httpBuilder.readTimeout(5L, TimeUnit.SECONDS);
		Dispatcher dispatcher = createDispatcher();
		httpBuilder.dispatcher(dispatcher);
		
		mClient = httpBuilder.build();
	}
	

	  /**
	   * Runs calls on an unbounded cached thread pool and raises the total concurrent request
	   * limit to 64. OkHttp's per-host limit stays at its default, and every call here goes to one
	   * host.
	   */
	  private static Dispatcher createDispatcher() {
		    ExecutorService service = Executors.newCachedThreadPool();
		    Dispatcher dispatcher = new Dispatcher(service);
		    synchronized (dispatcher) {
		    	dispatcher.setMaxRequests(64);
		    }
		    return dispatcher;
		  }
	
	/**
	 * Starts a round: sends every request and resets the counters that checkRetry reads. When the
	 * callbacks pass failsRequests itself, the round works on a copy, and the emptied list
	 * collects this round's failures. With an empty list nothing is enqueued and no callback runs.
	 */
	public void init(List<EpgRequest> requests){
		if (requests == failsRequests) {
			requests = new ArrayList<EpgRequest>(failsRequests);
			failsRequests.clear();
		}
		this.requests = requests;
		this.total = requests.size();
		this.finish = 0;
		DomainInfo domainInfo = null;
		DomainMananger dm = StartApplication.getInstance().getMainDomainManager();
		if (null != dm){
			domainInfo = dm.getNextDomain();
			if (null == domainInfo)
				return;
		}
		final String req_url = "http://" + domainInfo.domain + ":" + domainInfo.port + "/epg/request";
		
		for(int i=0; i < total; i++){
			try {
				RequestBody body = RequestBody.create(HttpUtil.parseMediaType("application/json; charset=utf-8"), 
						new Gson().toJson(this.requests.get(i), EpgRequest.class));
				String host = UrlUtil.getHost(req_url);
				Request.Builder builder = new Request.Builder();
				builder.addHeader("Cache-Control", "no-cache");
				builder.addHeader("token", StartApplication.getInstance().tag);
				builder.addHeader("Host", host);
				builder.addHeader("Accept-Encoding", "gzip");
				// the request index is stored as tag so the callbacks can find the request again
				Integer tag = i;
				builder.tag(tag);
				builder.url(req_url);
				builder.method("POST", body);
				Request r = builder.build();
				
				mClient.newCall(r).enqueue(new Callback() {

					@Override
					public void onResponse(Call call, Response response) {
						onSuccess(call, response);
					}

					@Override
					public void onFailure(Call call, IOException e) {
						onFail(call, e);
					}
				
		        });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles a network-level failure or timeout: counts the call as answered and queues its
	 * request. init runs after the lock is released, and only once checkRetry has seen every call
	 * of the round answered.
	 */
	private void onFail(Call call, IOException e){
		boolean needRetry = false;
		synchronized (this) {
			finish++;
			int index = (Integer) call.request().tag();
			if(index >= 0 && index < requests.size()){
				failsRequests.add(requests.get(index));
			}
			needRetry = checkRetry();	
		}
		if(needRetry){
			init(failsRequests);
		}
			
	}
	
	/**
	 * Handles an HTTP answer. A status other than 200, or an exception while reading or parsing,
	 * queues the request like a network failure. A parsed result whose code is not 0 is neither
	 * stored nor queued. Every path increments finish and then asks checkRetry.
	 */
	private void onSuccess(Call call, Response response){
		
		synchronized (this) {
			finish++;
			boolean needRetry = false;
			
			int index = (Integer) call.request().tag();
			if(!response.isSuccessful() || response.code() != 200){
				if(index >= 0 && index < requests.size()){
					failsRequests.add(requests.get(index));
				}
				response.close();
				needRetry = checkRetry();
			}else{
				try {
					String result = BodyReader.readString(response);
					
					EpgResult epgResult = new Gson().fromJson(result, EpgResult.class);
					if(epgResult != null && epgResult.getCode() == 0){
						
						List<DateEvent> data = epgResult.getData();
						HashMap<String, List<Event>> dateEvents = new HashMap<String, List<Event>>();
						if(data != null && data.size() > 0){
							for (int i = 0; i < data.size(); i++) {
								DateEvent dateEvent = data.get(i);
								List<Event> events = dateEvent.getEvents();
								String epg_id = "";
								if(index >= 0 && index < requests.size()){
									epg_id = requests.get(index).getEpg_id();
								}
								if(events != null && events.size() > 0){
									EpgDate epgDate = new EpgDate();
									epgDate.setEpg_id(epg_id);
									epgDate.setDate(dateEvent.getDate());
									epgDate.setEtag(dateEvent.getEtag());
									mVodDao.updateEpgDate(epgDate);
									data.get(i).setEpg_id(epg_id);
									for(int j = 0; j < events.size(); j++){
										// epoch seconds to milliseconds; sdf shows them in the local time zone
										events.get(j).setStart(events.get(j).getStart() * 1000L);
										long until = events.get(j).getEnd();
										until = until * 1000;
										events.get(j).setEnd(until);
										events.get(j).setEpg_id(epg_id);
										String startDate = sdf.format(new Date(events.get(j).getStart()));
										// Subtracting 1 ms keeps an event that ends exactly at
										// midnight on one day: 22:00 to 00:00 gives 23:59:59.999,
										// the same day key as the start.
										String endDate = sdf.format(new Date(events.get(j).getEnd() - 1));
										events.get(j).setDate(startDate);
										if(dateEvents.get(startDate) == null){
											dateEvents.put(startDate, new ArrayList<Event>());
										}
										dateEvents.get(startDate).add(events.get(j));
										// An event that crosses midnight, say 23:00 to 01:00, is
										// listed under both day keys, but the loop below saves it
										// only once.
										if(!startDate.equals(endDate)){ //maybe between 23:00 ~ 03:00 fro more than one day
											if(dateEvents.get(endDate) == null){
												dateEvents.put(endDate, new ArrayList<Event>());
											}
											dateEvents.get(endDate).add(events.get(j));
										}
									}
									for(Event event : events){
										mVodDao.addEpg(event);
									}
								}
							}
							
							// Regroups the events by local day key rather than by the server's
							// dates. HashMap order is unspecified, so the days reach the handler
							// in no set order.
							if(dateEvents.size() > 0){
								List<DateEvent> epgs = new ArrayList<>();
								Iterator<String> dates = dateEvents.keySet().iterator();
								while (dates.hasNext()) {
									String key = dates.next();
									List<Event> dayEvents = dateEvents.get(key);
									if(dayEvents != null && dayEvents.size() > 0){
										DateEvent dataEvent = new DateEvent(); 
										dataEvent.setEpg_id(dayEvents.get(0).getEpg_id());
										dataEvent.setDate(key);
										dataEvent.setEvents(dayEvents);
										epgs.add(dataEvent);
									}
								}
								// The handler receives the list as message 56. With no application
								// handler the events are still stored, but nothing is posted.
								Handler handler=StartApplication.getInstance().handler;
								if(handler!=null){
									Message message=handler.obtainMessage();
									message.what=56;
									message.obj=epgs;
									handler.sendMessage(message);
								}
							}
						}
					}
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
					if(index >= 0 && index < requests.size()){
						failsRequests.add(requests.get(index));
					}
				}
				needRetry = checkRetry();
			}
			if(needRetry){
				init(failsRequests);
			}
			
		}
	}
	
	/**
	 * Returns true only when every call of the round has answered, at least one request failed and
	 * fewer than three retries have run; it also increments retry. Example: total 5 with 2
	 * failures; the fifth callback sees finish 5, retry goes from 0 to 1, and the 2 failures are
	 * sent again.
	 */
	private boolean checkRetry(){
		int fails = failsRequests.size();
		if(finish >= total){
			if(fails > 0 && retry < 3){
				retry++;
				return true;
			}
		};
		return false;
	}

	
}
