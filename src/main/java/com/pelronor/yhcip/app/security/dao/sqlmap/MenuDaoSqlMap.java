/*
 * Reads a menu's level through the menu.getMenuLevel mapped statement and maps a missing result to
 * -1.
 */
package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.MenuDao;

/**
 * 描述：菜单功能数据访问接口实现
 */
public class MenuDaoSqlMap extends BaseDaoSupport implements MenuDao {

	@Override
	public int getMenuLevel(String menuId) {
		// The cast needs the statement to yield an Integer or null.
		Integer level = (Integer)this.queryForObject("menu.getMenuLevel", menuId);
		// 未查到菜单时返回-1
		return null == level ? -1 : level.intValue();
	}
}
