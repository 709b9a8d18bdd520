/*
 * Models a task-list reply whose data is a list of TaskBean entries. Each TaskBean is Parcelable,
 * so it can be put into Android Intents or Bundles. writeToParcel and CREATOR must stay in step:
 * both handle the seven strings first and then the two ints, in one fixed order. The Status
 * interface defines the string codes that a task's status field is compared against. Unlike the
 * ranking and cash replies, TaskInfo does not extend Response.
 */
package com.zenririo.sixnineke.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 任务class
 * 
 */
public class TaskInfo {

	private List<TaskBean> data;

	public static class TaskBean implements Parcelable {
		private String money;
		private String urlScheme;
		/**
		 * Exposed through getId and setId rather than under its own field name.
		 */
		private String taskId;
		private String userId;
		private String subTaskId;
		private String name;
		private String status;
		private int BigType;
		private int SmallType;

		public int getBigType() {
			return BigType;
		}

		public void setBigType(int bigType) {
			BigType = bigType;
		}

		public int getSmallType() {
			return SmallType;
		}

		public void setSmallType(int smallType) {
			SmallType = smallType;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getUrlScheme() {
			return urlScheme;
		}

		public void setUrlScheme(String urlScheme) {
			this.urlScheme = urlScheme;
		}

		public String getId() {
			return taskId;
		}

		public void setId(String id) {
			this.taskId = id;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getSubTaskId() {
			return subTaskId;
		}

		public void setSubTaskId(String subTaskId) {
			this.subTaskId = subTaskId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		@Override
		public int describeContents() {
			// Returning 0 declares that the parcel holds no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order matters because CREATOR reads the values back in exactly this sequence. A
			// new field must be added at the same place in both methods, or every value after it
			// lands in the wrong field.
			dest.writeString(taskId);
			dest.writeString(money);
			dest.writeString(name);
			dest.writeString(status);
			dest.writeString(urlScheme);
			dest.writeString(subTaskId);
			dest.writeString(userId);
			dest.writeInt(BigType);
			dest.writeInt(SmallType);
		}

		/**
		 * Rebuilds a TaskBean by reading the strings and the two type ints back in the same order
		 * that writeToParcel wrote them.
		 */
		public static final Creator<TaskBean> CREATOR = new Creator<TaskBean>() {
			public TaskBean createFromParcel(Parcel s) {
				TaskBean task = new TaskBean();
				task.taskId = s.readString();
				task.money = s.readString();
				task.name = s.readString();
				task.status = s.readString();
				task.urlScheme = s.readString();
				task.subTaskId = s.readString();
				task.userId = s.readString();
				task.BigType = s.readInt();
				task.SmallType = s.readInt();

				return task;
			}

			public TaskBean[] newArray(int size) {
				return new TaskBean[size];
			}

		};

		public String toString() {
			// Leaves out subTaskId and the two type ints, so two beans that differ only in those
			// values print the same.
			return "id:" + taskId + ",money:" + money + ",name:" + name + ",status:" + status + ",urlScheme:"
					+ urlScheme + ",userId:" + userId;
		}
	}

	public List<TaskBean> getData() {
		return data;
	}

	public void setData(List<TaskBean> data) {
		this.data = data;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Throws NullPointerException if data was never set. Entries are joined with no separator
		// between them.
		for (TaskBean t : data) {
			sb.append(t.toString());
		}
		return sb.toString();
	}

	public interface Status {
		/**
		 * Status values are strings, not ints, so they are compared with equals against the status
		 * field.
		 */
		String DEFAULT = "0";
		String WAIT_FINISH = "1";
		String WAIT_AUDIT = "2";
		String FINISHED = "99";
		String FAIL = "100";
	}

}
