/*
 * Serializable chapter record; sequence starts at -1 and is set by BookChapterDao's inserts to the
 * chapter's stored position, while the fixed serialVersionUID keeps serialized copies readable.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class Chapter implements Serializable{
	private static final long serialVersionUID = -7095136434459250965L;
	public String id_chapter;// 章节的ID
	public String name;// 章节名称
	public int serial_number;// 章节顺序号
	public long word_count;// 章节字数
	public String status_chapter;// 状态
	public String id_book;// 图书id
	public long create_time;// 插入时间
	public String content;// 章节内容
	
	public int flag;
	public boolean isSuccess;

	public int sequence = -1;	//底层文件中记录位置
	@Override
	public String toString() {
		return "Chapter [ sequence=" + sequence + ", id_book =" + id_book +", name=" + name + "]";
	}
}
