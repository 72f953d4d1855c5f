package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.PageDao;

/**
 * 描述：页面功能数据访问接口实现
 */
public class PageDaoSqlMap extends BaseDaoSupport implements PageDao {

}
