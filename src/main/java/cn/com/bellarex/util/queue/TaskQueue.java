/*
 * A LinkedBlockingDeque with removeOldest, which takes from the head; offer and put append at the
 * tail, so the head holds the task that has waited longest.
 */
package cn.com.bellarex.util.queue;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The work queue of a thread pool that can drop its oldest waiting task.
 */
public class TaskQueue<E> extends LinkedBlockingDeque<E>
{
	private static final long serialVersionUID = 1L;

	/** Takes the task that has waited longest out of the queue; null when it is empty. */
	public E removeOldest()
	{
		return pollFirst();
	}
}
