package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.PageItemDao;

/**
 * 描述：页面行为数据访问接口实现
 */
public class PageItemDaoSqlMap extends BaseDaoSupport implements PageItemDao {

}
