/*
 * Links one resource to a function-mutex group, keyed by the pair of mutex code and resource
 * number. It also carries a resource name that appears in toMap but is not part of the key and has
 * no field in getMetadata. getPK requires both key parts and throws if either is null.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.BaseDomain;
import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.util.HashMap;
import java.util.Map;

public class FunctionMutexItem extends BaseDomain {

    // fields
    // 功能互斥编码
    private String mutexId;
    // 资源编号
    private String resourceId;

    /**
     * Set only through setResourceName; neither constructor touches it.
     */
    private String resourceName;

    // constructors
    public FunctionMutexItem() {
    }

    public FunctionMutexItem(String mutexId,
                             String resourceId) {

        this.mutexId = mutexId;
        this.resourceId = resourceId;
    }

    @Override
    public Key getPK() {
        Key key = new Key();
        // The mutex code is checked before the resource number, so a record missing both reports
        // the mutex code.
        if (getMutexId() == null) {
            throw new IllegalArgumentException("主键mutexId不能为空。");
        }
        key.put("mutexId", getMutexId());
        if (getResourceId() == null) {
            throw new IllegalArgumentException("主键resourceId不能为空。");
        }
        key.put("resourceId", getResourceId());
        return key;

    }

    // methods

    /**
     * setMutexId
     * <p>
     * <p>
     * Description:功能互斥关系编码
     *
     * @param mutexId
     * @return void
     */
    public void setMutexId(String mutexId) {
        this.mutexId = mutexId;
    }

    public String getMutexId() {
        return this.mutexId;
    }

    /**
     * setResourceId
     * <p>
     * <p>
     * Description:资源编号
     *
     * @param resourceId
     * @return void
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Map toMap() {
        // resourceName is put in even when it is null, so the map always has all three keys.
        Map map = new HashMap();
        map.put("mutexId", getMutexId());
        map.put("resourceId", getResourceId());
        map.put("resourceName", getResourceName());
        return map;
    }

	/**
	 * 表字段元数据
	 **/
	public DomainMeta getMetadata() {
		
		DomainMeta meta = new DomainMeta("FunctionMutexItem","ad56a1","功能互斥定义");
		// Only the two key columns are described, both with the first flag true and a length of
		// 15.
		meta.appendField("mutexId","yae248","功能互斥编码","String","VARCHAR2(15)",15,true,true,false);
		meta.appendField("resourceId","yae106","资源编号","String","VARCHAR2(15)",15,true,true,false);
		
		return meta;
		
	}

}
