/*
 * Represents a named function-mutex group identified by its mutex code, and getPK builds the key
 * from that code alone. toMap and getMetadata both describe the same two fields, the code and the
 * name, and the code is the only field whose first flag is true.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.BaseDomain;
import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.util.HashMap;
import java.util.Map;

public class FunctionMutex extends BaseDomain {

    // fields
    // 功能互斥编码
    private String mutexId;
    // 功能互斥名称
    private String name;

    // constructors
    public FunctionMutex() {
    }

    public FunctionMutex(String mutexId) {

        this.mutexId = mutexId;
    }

    @Override
    public Key getPK() {
        Key key = new Key();
        // A null code makes getPK throw IllegalArgumentException; an empty string is not rejected.
        if (getMutexId() == null) {
            throw new IllegalArgumentException("主键mutexId不能为空。");
        }
        key.put("mutexId", getMutexId());
        return key;

    }

    public FunctionMutex(String mutexId,
                         String name) {

        this.mutexId = mutexId;
        this.name = name;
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
     * setName
     * <p>
     * <p>
     * Description:功能互斥关系名称
     *
     * @param name
     * @return void
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public Map toMap() {
        // Builds a new map here rather than starting from a parent map, holding just the code and
        // the name.
        Map map = new HashMap();
        map.put("mutexId", getMutexId());
        map.put("name", getName());
        return map;
    }

	/**
	 * 表字段元数据
	 **/
	public DomainMeta getMetadata() {
		
		DomainMeta meta = new DomainMeta("FunctionMutex","ad56","功能互斥信息");
		meta.appendField("mutexId","yae248","功能互斥编码","String","VARCHAR2(15)",15,true,true,false);
		// The name column allows up to 200 characters, while the code allows 15.
		meta.appendField("name","yae249","功能互斥名称","String","VARCHAR2(200)",200,false,true,false);
		
		return meta;
		
	}

}
