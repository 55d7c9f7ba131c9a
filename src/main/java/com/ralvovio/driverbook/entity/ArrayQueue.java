package com.ralvovio.driverbook.entity;

import java.util.Vector;

/**
 * Circular buffer of DataObject entries drained by three SendThread workers started here; each add
 * wakes every worker. add, remove and enlarge hold the queue's lock.
 */
public class ArrayQueue {
	public Vector<Thread> threads = new Vector<Thread>();
	private DataObject[] data;
	private int size, front, rear;
	public ArrayQueue() {
		data = new DataObject[20];
		front = rear = size = 0;
		for(int i=0;i<3;i++){
			SendThread sendThread = new SendThread(this);
			sendThread.start();
		}
	}

	public synchronized void add(DataObject target) {
		if (isFull()) {
			enlarge();
			// enlarge places the elements from index 0 onward.
			front = 0;
		}
		// New tail slot wraps around, e.g. front 18, size 3, length 20 gives slot 1.
		rear = (front + size) % data.length;
		data[rear] = target;
		size++;
		// Every worker is woken: one that found the queue empty but is not yet waiting checks it
		// again under its own lock before it waits.
		for(int i=0;i<threads.size();i++){
			Thread t = threads.get(i);
			synchronized (t) {
				try{t.notify();}catch(Exception e){e.printStackTrace();}
			}
		}
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public boolean isFull() {
		return size == data.length;
	}

	/* Doubles the capacity, copying the elements in queue order starting at index 0 */
	public synchronized void enlarge() {
		DataObject[] newData = new DataObject[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			newData[i] = data[(front + i) % data.length];
		}
		data = newData;
		newData = null;
	}

	public DataObject remove() {
		synchronized (this) {
			DataObject tempData = null;
			if (!isEmpty()) {
				tempData = data[front];
				data[front] = null;
				front = (front + 1) % data.length;
				size--;
			}
			return tempData;
		}
	}

	public int size() {
		return size;
	}

	public DataObject front(Thread t) {
		if (isEmpty()) {
			synchronized (t) {
				try{t.wait();}catch(Exception e){}
			}
			return null;
		}
		return data[front];
	}
}
