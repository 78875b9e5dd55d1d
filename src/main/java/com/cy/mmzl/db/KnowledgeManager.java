/*
 * Stores Knowledge items in a FinalDb database through one shared instance. In memory an item's
 * images are a list in img, but in the database they are one comma-joined imgs string. saveAll
 * joins the list before saving, and findAll splits the string back.
 */
package com.cy.mmzl.db;

import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.Knowledge;
import com.fz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeManager {

	/** 数据动作广播 */
	public static final String CARTDBACTION = "com.fz.fdsq.cartchange";
	/** 数据库连接器 */
	private FinalDb mDb;

	/**
	 * 构造函数，初始化数据库
	 */
	private KnowledgeManager() {
		mDb = FinalDb.create(MyApplication.getInstance(), true);
	}

	/**
	 * 使用单例方式获取知识管理器实例
	 * 
	 * @return 知识管理器实例
	 */
	private static KnowledgeManager instance;

	public static KnowledgeManager getInstance() {
		if (instance == null) {
			instance = new KnowledgeManager();
		}
		return instance;
	}


	/**
	 * 更新知识内容
	 * 
	 * @param knowledge
	 *            要更新的知识对象
	 */
	public void update(Knowledge knowledge) {
		mDb.update(knowledge);
	}

	/**
	 * 删除知识内容
	 * 
	 * @param knowledge
	 *            要删除的知识对象
	 */
	public void delete(Knowledge knowledge) {
		mDb.delete(knowledge);
	}

	/**
	 * 删除所有的数据库数据
	 */
	public void deleteAll() {
		mDb.deleteAll(Knowledge.class);
	}

	/**
	 * 查询所有数据
	 * 
	 * @return 返回查询到的知识数据
	 */
	public List<Knowledge> findAll() {
		// Each row's imgs string is split back into img, so imgs must not be null.
		List<Knowledge> data = mDb.findAll(Knowledge.class);
		for (int i=0; i<data.size(); i++) {
			Knowledge knowledge = data.get(i);
			knowledge.setImg(string2List(knowledge.getImgs()));
			data.set(i, knowledge);
		}
		return data;
	}
	
	/**
	 * 按kid查询数据
	 * 
	 * @return 返回查询到的知识数据
	 */
	public List<Knowledge> find(final String kid) {
		// Single quotes in kid are doubled so the value stays inside the quoted SQL literal.
		// Unlike findAll, this method does not split imgs into img.
		return mDb.findAllByWhere(Knowledge.class, "kid = '"+ escape(kid) + "'");
	}


	/**
	 * 保存数据到数据库
	 * 
	 * @param mData
	 *            保存到数据库的数据
	 */
	public void saveAll(List<Knowledge> mData) {
		for (Knowledge knowledge : mData) {
			// imgs is rebuilt from img before each save, so img must not be null.
			knowledge.setImgs(list2String(knowledge.getImg()));
			mDb.save(knowledge);
		}
	}
	
    /**
     * Joins the items with commas and drops the trailing comma: [a, b] gives "a,b", and an empty
     * list gives "".
     */
    private String list2String(List<String> data){
    	StringBuilder sb = new StringBuilder();
        for(int i=0;i<data.size();i++){
        	sb.append(data.get(i)+",");
        }
        if(sb.length()!=0){
        //删除掉最后一个","号
        sb=sb.deleteCharAt(sb.length()-1);
        }
        
        return sb.toString();
    }
    
    private ArrayList<String> string2List(String data){
    	ArrayList<String> returnList = new ArrayList<String>();
    	// "a,b" gives [a, b], while "" gives a list holding one empty string, not an empty list.
    	String[] array = data.split(",");
        for(int i=0;i<array.length;i++){
        	returnList.add(array[i]);
        }       
        return returnList;
    }

	public void add2Knowledge(Knowledge favorite) {
		mDb.saveBindId(favorite);
	}

	// 转义单引号，用于拼接到带引号的SQL条件中
	private static String escape(String value) {
		// Null comes back as null, which string concatenation turns into the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
