package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.FunctionMutexDao;

/**
 * 描述：功能互斥数据访问接口实现类
 */
public class FunctionMutexDaoSqlMap extends BaseDaoSupport implements FunctionMutexDao {

}
