package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.FunctionMutexItemDao;

/**
 * 描述：功能互斥行为数据访问接口实现类
 */
public class FunctionMutexItemDaoSqlMap extends BaseDaoSupport implements FunctionMutexItemDao {

}
