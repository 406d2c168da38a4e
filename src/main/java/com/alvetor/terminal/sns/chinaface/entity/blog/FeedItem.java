/*
 * Data model for one feed entry, ordered by feedid. The entry holds a Subject and a Content, and
 * each keeps its own lazily created lists of Action and message values. Four fixed Image_Link
 * slots each wrap a single Action. The nested classes and the entry's own fields are filled one by
 * one through setters and add methods, and none of them checks its values.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Comparable so a list of entries can be sorted by feedid through compareTo.
 */
public class FeedItem extends Item implements Comparable<FeedItem> {

	private long feedid;
    private long dateline;
    private String style;  
    private String username;
    
    private  Content content;
    private String user_img_url;
    private Subject subject;
    
    /**
     * Four fixed image slots rather than a list; any slot left unset stays null.
     */
    private Image_Link img_link_1;
    private Image_Link img_link_2;
    private Image_Link img_link_3;
    private Image_Link img_link_4;
    
    /**
     * Flat holder for one link or action. Several groups of optional fields share it, and any
     * field that is never set reads as null or 0.
     */
    public static class Action{
    	private String name;
        private String url;
        private String doaction;
        
        private long uid;
        private String ac;
        
        private long id;
        private String op;
       
        public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getDoaction() {
			return doaction;
		}
		public void setDoaction(String doaction) {
			this.doaction = doaction;
		}
		public String getAc() {
			return ac;
		}
		public void setAc(String ac) {
			this.ac = ac;
		}
		public long getUid() {
			return uid;
		}
		public void setUid(long uid) {
			this.uid = uid;
		}
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getOp() {
			return op;
		}
		public void setOp(String op) {
			this.op = op;
		}
       
        /**
         * Picture fields kept on the same Action type, so an image link can carry picid and image
         * alongside its name and url.
         */
        private long picid;
        private String image;

        public long getPicid() {
			return picid;
		}
		public void setPicid(long picid) {
			this.picid = picid;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
        
    }
	/**
	 * Wraps exactly one Action, which is null until setAction is called.
	 */
	public static class Image_Link{
		private Action action;

		public Action getAction() {
			return action;
		}

		public void setAction(Action action) {
			this.action = action;
		}
		
	}
    /**
     * Keeps actions and messages in two separate lists that are created on the first add. Position
     * in each list is insertion order, and the first and second getters rely on it.
     */
    public static class Subject{
       
        private List<Action> list_actions;
        private List<String> list_messages;
        
        public void addAction(Action _action){
        	if(list_actions == null) list_actions = new ArrayList<Action>();
        	list_actions.add(_action);
        }
        public void addMessage(String _message){
        	if(list_messages == null) list_messages = new ArrayList<String>();
        	list_messages.add(_message);
        }
        
        /**
         * Returns null instead of throwing when there is no entry. For example, with one action
         * added, getFirstAction returns it and getSecondAction returns null.
         */
        public Action getFirstAction(){
        	return (list_actions == null || list_actions.size() <= 0) ? null : list_actions.get(0); 
        }
        public Action getSecondAction(){
        	return (list_actions == null || list_actions.size() <= 1) ? null : list_actions.get(1); 
        }
        
        /**
         * Creates the list if needed and hands back the live list, so adding to the returned list
         * changes this Subject.
         */
        public List<Action> getListActions() {
        	if(list_actions == null) list_actions = new ArrayList<Action>();
			return list_actions;
		}
		/**
		 * Message getters fall back to an empty string, not null. With no messages both return "",
		 * and with one message only getFirstMessage returns it.
		 */
		public String getFirstMessage(){
        	return (list_messages == null || list_messages.size() <= 0) ? "" : list_messages.get(0); 
        }
        public String getSecondMessage(){
        	return (list_messages == null || list_messages.size() <= 1) ? "" : list_messages.get(1); 
        }
        
    }
    /**
     * Same lazy-list structure as Subject. It also has getListMessages, which, like
     * getListActions, creates the list if needed and returns the live list.
     */
    public static class Content{
    	
        private List<Action> list_actions;
        private List<String> list_messages;
        
        public void addAction(Action _action){
        	if(list_actions == null) list_actions = new ArrayList<Action>();
        	list_actions.add(_action);
        }
        public void addMessage(String _message){
        	if(list_messages == null) list_messages = new ArrayList<String>();
        	list_messages.add(_message);
        }
        
        /**
         * Returns null when fewer actions exist than the position asked for.
         */
        public Action getFirstAction(){
        	return (list_actions == null || list_actions.size() <= 0) ? null : list_actions.get(0); 
        }
        public Action getSecondAction(){
        	return (list_actions == null || list_actions.size() <= 1) ? null : list_actions.get(1); 
        }
        
        public List<Action> getListActions() {
        	if(list_actions == null) list_actions = new ArrayList<Action>();
			return list_actions;
		}
		public List<String> getListMessages() {
			if(list_messages == null) list_messages = new ArrayList<String>();
			return list_messages;
		}
		/**
		 * Returns "" when the message list is missing or too short, so callers can show the result
		 * directly.
		 */
		public String getFirstMessage(){
        	return (list_messages == null || list_messages.size() <= 0) ? "" : list_messages.get(0); 
        }
        public String getSecondMessage(){
        	return (list_messages == null || list_messages.size() <= 1) ? "" : list_messages.get(1); 
        }
        
    }
   
	public long getFeedid() {
		return feedid;
	}
	public void setFeedid(long feedid) {
		this.feedid = feedid;
	}
	public long getDateline() {
		return dateline;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getUser_img_url() {
		return user_img_url;
	}
	public void setUser_img_url(String user_img_url) {
		this.user_img_url = user_img_url;
	}
	public Subject getSubject() {
		return subject;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	public Content getContent() {
		return content;
	}
	public void setContent(Content content) {
		this.content = content;
	}
	public Image_Link getImg_link_1() {
		return img_link_1;
	}
	public void setImg_link_1(Image_Link img_link_1) {
		this.img_link_1 = img_link_1;
	}
	public Image_Link getImg_link_2() {
		return img_link_2;
	}
	public void setImg_link_2(Image_Link img_link_2) {
		this.img_link_2 = img_link_2;
	}
	public Image_Link getImg_link_3() {
		return img_link_3;
	}
	public void setImg_link_3(Image_Link img_link_3) {
		this.img_link_3 = img_link_3;
	}
	public Image_Link getImg_link_4() {
		return img_link_4;
	}
	public void setImg_link_4(Image_Link img_link_4) {
		this.img_link_4 = img_link_4;
	}
	
	@Override
	public int compareTo(FeedItem another) {
		// Orders entries by ascending feedid. For example, feedid 5 against 3 gives 2, so the
		// entry with 5 sorts after the one with 3. Equal ids give 0.
		return (int)(this.feedid - another.getFeedid());
	}
	
}
