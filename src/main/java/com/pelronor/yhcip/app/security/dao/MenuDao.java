package com.pelronor.yhcip.app.security.dao;

import com.pelronor.sysframework.persistence.ibatis.IDao;

/**
 * 描述：菜单功能数据访问接口
 */
public interface MenuDao extends IDao {
	
	/**
	 * 描述：获取指定菜单层级
	 * @param menuId 菜单ID
	 */
	public int getMenuLevel(String menuId);

}
