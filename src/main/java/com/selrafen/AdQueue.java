/*
 * A first-in, first-out queue of parsed ads for the whole process. Every method is synchronized on
 * the class, so several threads can add and take items.
 */
package com.selrafen;

import java.util.LinkedList;

public final class AdQueue 
{
	private static final LinkedList queue = new LinkedList();

	public static synchronized int size() 
	{
		return queue.size();
	}

	static synchronized void enqueue(AdQueueItem item) 
	{
		queue.addLast(item);
	}

	// 取出最早的广告，队列为空时返回null
	public static synchronized AdQueueItem dequeue() 
	{
		return queue.isEmpty() ? null : (AdQueueItem) queue.removeFirst();
	}
}
