/*
 * Serializable holder of one station's program guide. The outer object carries the station fields
 * and three day lists of JMInfo, and currentJmInfo holds the program taken as current. JMInfo
 * extends ListViewItemData, so the same program objects can feed a list view directly. All lists
 * start null, so a reader must check them before iterating.
 */
package com.elritia.fm.entity;

import java.io.Serializable;
import java.util.List;

import com.elritia.br.data.ListViewItemData;

/**
 * The station now playing with its program guide: id = station id, jmId = id of the current
 * program, img = station logo URL (the stream URL for a personal stream), infos / yesInfos /
 * tomInfos = today's, yesterday's and tomorrow's programs.
 */
public class JMTable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String jmId;
	private String id;
	private String name;
	private String img;
	private List<JMInfo> infos;
	private List<JMInfo> yesInfos;
	private List<JMInfo> tomInfos;
	/**
	 * The program now on air, kept apart from the day lists; null until set.
	 */
	private JMInfo currentJmInfo;

	public String getJmId() {
		return jmId;
	}
	public void setJmId(String jmId) {
		this.jmId = jmId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public List<JMInfo> getInfos() {
		return infos;
	}
	public void setInfos(List<JMInfo> infos) {
		this.infos = infos;
	}
	public List<JMInfo> getYesInfos() {
		return yesInfos;
	}
	public void setYesInfos(List<JMInfo> yesInfos) {
		this.yesInfos = yesInfos;
	}
	public List<JMInfo> getTomInfos() {
		return tomInfos;
	}
	public void setTomInfos(List<JMInfo> tomInfos) {
		this.tomInfos = tomInfos;
	}
	public JMInfo getCurrentJmInfo() {
		return currentJmInfo;
	}
	public void setCurrentJmInfo(JMInfo currentJmInfo) {
		this.currentJmInfo = currentJmInfo;
	}

	/**
	 * One program: startTime is "HH:mm"; list holds its actors.
	 */
	public static class JMInfo extends ListViewItemData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Program id, the value that JMTable.jmId carries for the current program.
		 */
		private String id;
		private String img;
		private String name;
		/**
		 * Length of the program as text; this class fixes neither its format nor its unit.
		 */
		private String duration;
		private String startTime;
		/**
		 * Actors of the program; because they are serialized along with it, Actor must be
		 * Serializable too.
		 */
		private List<Actor> list;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDuration() {
			return duration;
		}
		public void setDuration(String duration) {
			this.duration = duration;
		}
		public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public void setList(List<Actor> list) {
			this.list = list;
		}
	}

	/**
	 * One actor of a program, keeping only a name. It is Serializable so that a JMInfo holding
	 * actors can be serialized whole.
	 */
	public static class Actor implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;

		public void setName(String name) {
			this.name = name;
		}
	}
}
