/*
 * FIFO queue of MediaInfo items guarded by the instance lock: addLast appends, removeHead takes
 * the oldest, and every mutator keeps mSize equal to the list length.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

public class VideoAndAudioQueue {

	private volatile LinkedList<MediaInfo> listData = new LinkedList<MediaInfo>();
	private volatile int mSize = 0;
	
	/**
	 * 得到列表元素个数
	 * @return
	 */
	public synchronized int getCount()
	{
		return mSize;
	}
	
	/**
	 * 添加视频数据至队列
	 * @param buff
	 */
	public synchronized void addLast(MediaInfo buff)
	{
		listData.addLast(buff);
		mSize++;
	}
	
	/**
	 * 队列第一个位置的视频数据
	 * @return
	 */
	public synchronized MediaInfo removeHead()
	{
		// An empty queue yields null instead of the NoSuchElementException that removeFirst would
		// throw.
		if (mSize == 0)
			return null;
		
		MediaInfo buff = listData.removeFirst();
		mSize--;
		return buff;
		
	}
	
	/**
	 * 移除队列的所有视频数据
	 */
	public synchronized void removeAll()
	{
		if (!listData.isEmpty())
		{
			listData.clear();
		}
		mSize = 0;
	}
}
