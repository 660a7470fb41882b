/*
 * Splits a raw pen notification into 5-byte point records starting at offset 2 and checks the
 * first record's pressure field to detect page packets. For a page packet it forwards a shortened
 * page packet to the callback, but only when the page or paper type changed or more than 500 ms
 * have passed since the last send. The remaining points go to the delegate. pageId, paperType and
 * lastSendTime persist across calls, so each packet is compared with the last page seen.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import com.dalrilor.bpen.parser.PointDataParser;
import com.dalrilor.bpen.callback.PenDataCallback;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.PointData;

import java.util.ArrayList;
import java.util.List;

public class PenPacketHandler {
	PenDataCallback callback;
	BlueDelegate delegate;
	long pageId; 
	int paperType;
	long lastSendTime=-1;
	public PenPacketHandler(Context context,PenDataCallback callback,BlueDelegate delegate){
		this.callback=callback;	
		this.delegate=delegate;
	}
	public void handleData(byte[]data){
		List<PointData>list=new ArrayList<PointData>();
		int index=2;
		// A record is parsed wherever a full 5 bytes remain. For example, 22 bytes give records at
		// 2, 7, 12 and 17 (17 <= 17), and any tail shorter than 5 bytes is ignored.
		while(index<=data.length-5){			
			PointData point=PointDataParser.parse(data, index);
			index+=5;
			list.add(point);
		}
		// Input shorter than 7 bytes yields no records, so this get(0) throws.
		long functionCode=list.get(0).getPress();
		if(Constants.FUNC_PAGE_NUM_HIGH_32BITS==functionCode){//翻页包	
			//保存之前的笔记信息
			long lastPageId=pageId;
			// The old values are kept for the change test below. New values come from the second
			// record and are adopted only when its page id is positive, so a zero id keeps the
			// previous page.
			long lastPaperType=paperType;		
			//保存最新的笔记信息
			if(list.get(1).getPage_id()>0){
				pageId=list.get(1).getPage_id();
				paperType=list.get(1).getPaper_type();
			}				
			//删除页码数据包和采样率数据包
			list.remove(0);
			list.remove(0);			
			
			// While page and paper type stay the same, this sends at most once per 500 ms; any
			// change sends immediately.
			if(pageId!=lastPageId||paperType!=lastPaperType||(System.currentTimeMillis()-lastSendTime)>500){	
				// The page packet keeps input byte 0, sets byte 1 to 14 and copies the first two
				// records (input bytes 2 to 11).
				byte[]pageData=new byte[12];
				pageData[0]=data[0];
				pageData[1]=14;
				System.arraycopy(data, 2, pageData, 2, 10);				
				lastSendTime=System.currentTimeMillis();
				callback.onPageData(pageData);
			}							
		}else if(functionCode>=Constants.FUNC_PAPER_TYPE_MIN&&functionCode<=Constants.FUNC_PAPER_TYPE_MAX){//翻页包
			//保存之前的笔记信息
			long lastPageId=pageId;
			long lastPaperType=paperType;			
			//保存最新的笔记信息
			if(list.get(0).getPage_id()>0){
				pageId=list.get(0).getPage_id();
				paperType=list.get(0).getPaper_type();	
			}				

			//删除页码数据包
			list.remove(0);	
			if(pageId!=lastPageId||paperType!=lastPaperType||(System.currentTimeMillis()-lastSendTime)>500){
				lastSendTime=System.currentTimeMillis();
				// Same layout as above, but only the single page record (input bytes 2 to 6) is
				// copied.
				byte[]pageData=new byte[7];
				pageData[0]=data[0];
				pageData[1]=14;
				System.arraycopy(data, 2, pageData, 2, 5);
				callback.onPageData(pageData);
			}						
		}
		List<PointData>points=new ArrayList<PointData>();
		for(int i=0;i<list.size();i++){
			PointData point;
			// Records at or above FUNC_RESERVE_START are copied whole. Records below it survive
			// only if they end a stroke, and then only with the end flag and decode rate; all
			// others are dropped.
			if(list.get(i).getPress()>=Constants.FUNC_RESERVE_START){
				 point=new PointData(
						 list.get(i).getPaper_type(),
						 list.get(i).getPage_id(), 
						 list.get(i).get_x(), 
						 list.get(i).get_y(), 
						 list.get(i).getPress(), 
						 list.get(i).isStroke_start(), 
						 list.get(i).getTime_stamp(),
						 list.get(i).isStroke_end(),
						 list.get(i).getDecoderate());

			}else{
				if(list.get(i).isStroke_end()){
					point=new PointData(	 list.get(i).isStroke_end(), list.get(i).getDecoderate());

				}else{
					continue;
				}
			
			}
			
			points.add(point);

		}
			
		// The delegate is called even when every record was filtered out and the list is empty.
		delegate.notifyRealTimePointData(points);			
	}
}
