/*
 * Base class holding an optional tag and a list of temporary file paths, which are deleted on
 * release or finalization.
 */
package com.lansosdk.box;

import java.util.ArrayList;

/**
 * 基础父类, 管理临时文件和附加标签.
 * 
 *  
 */
public class  LSOObject {

	private ArrayList<String> tempFiles=new ArrayList<String>();//临时文件列表.

	private Object tag=null;
	
	/**
	 * 删除临时文件.
	 */
	private void deleteTempFiles(){
		// After the first run the list is null, so a later release or finalize deletes nothing
		// again.
		if(tempFiles!=null){
			for(String filename:tempFiles){
				FileUtils.deleteFile(filename);
			}
			tempFiles.clear();
			tempFiles=null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		deleteTempFiles();
	}

	/**
	 * 获得附加标签内容.
	 * @return 返回内容,可能为空.
	 */
	public  Object getTag() {
		return tag;
	}

 
	public void release() {
		deleteTempFiles();
	}
 
	
	/**
	 * 设置附加的标签内容,
	 * 一般情况是需要在处理数据背景时候,传递过来的参数,在异步回调后参数中可得到设置的内容.
	 * @param obj
	 */
	public  void setTag(Object obj) {
		// Stored as given, with no copy, and returned unchanged by getTag.
		tag=obj;
	}
}
