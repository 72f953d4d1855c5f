/*
 * Declares the operations on function mutex groups and on the items inside them, where each item
 * is addressed by a resource id within one mutex. Nearly every operation comes in pairs, one
 * taking a FunctionMutex object and one taking its id. The bulk add, reset and remove item
 * operations also accept the resource ids either as a List or as a String array. The three
 * isValidBy methods each return a boolean check keyed by mutex id, by role id, or by role id
 * together with department id.
 */
package com.pelronor.yhcip.app.security.service;

import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.security.domain.FunctionMutex;
import com.pelronor.yhcip.app.security.domain.FunctionMutexItem;

import java.util.List;

public interface FunctionMutexService extends Service {

    public FunctionMutex createFunctionMutex(FunctionMutex functionMutex);

    /**
     * Takes only a name and returns the resulting FunctionMutex, unlike the form above, which is
     * handed a whole object.
     */
    public FunctionMutex createFunctionMutex(String name);

    public void updateFunctionMutex(FunctionMutex functionMutex);

    public void updateFunctionMutex(String functionMutexId, String name);

    //        包括其中的成员
    public void removeFunctionMutex(FunctionMutex functionMutex);

    //        包括其中的成员
    public void removeFunctionMutex(String functionMutexId);

    //        包括其中的成员
    public void removeFunctionMutexs(List functionMutexes);

    //        包括其中的成员
    public void removeFunctionMutexs(String[] functionMutexIds);

    public List getAllFunctionMutex();

    public FunctionMutex getFunctionMutex(String functionMutexId);

    /**
     * Returns the single FunctionMutexItem for one resource id, while the plural add and reset
     * forms below return a List.
     */
    public FunctionMutexItem addFunctionMutexItem(FunctionMutex functionMutex, String resourceId);

    public FunctionMutexItem addFunctionMutexItem(String functionMutexId, String resourceId);

    public List resetFunctionMutexItems(FunctionMutex functionMutex, List resourceIds);

    public List resetFunctionMutexItems(String functionMutexId, List resourceIds);

    public List resetFunctionMutexItems(FunctionMutex functionMutex, String[] resourceIds);

    public List resetFunctionMutexItems(String functionMutexId, String[] resourceIds);

    public List addFunctionMutexItems(FunctionMutex functionMutex, List resourceIds);

    public List addFunctionMutexItems(String functionMutexId, List resourceIds);

    public List addFunctionMutexItems(FunctionMutex functionMutex, String[] resourceIds);

    public List addFunctionMutexItems(String functionMutexId, String[] resourceIds);

    public void removeFunctionMutexItem(FunctionMutex functionMutex, String resourceId);

    public void removeFunctionMutexItem(String functionMutexId, String resourceId);

    public void removeFunctionMutexItems(FunctionMutex functionMutex, List resourceIds);

    public void removeFunctionMutexItems(String functionMutexId, List resourceIds);

    public void removeFunctionMutexItems(FunctionMutex functionMutex, String[] resourceIds);

    public void removeFunctionMutexItems(String functionMutexId, String[] resourceIds);

    /**
     * Names only the mutex, with no resource ids, unlike the removeFunctionMutexItems forms above
     * it.
     */
    public void removeFunctionMutexItems(FunctionMutex functionMutex);

    public void removeFunctionMutexItems(String functionMutexId);

    public List getFunctionMutexItems(FunctionMutex functionMutex);

    public List getFunctionMutexItems(String functionMutexId);

    public List getExcludeFunctionMutexItems(FunctionMutex functionMutex);

    public List getExcludeFunctionMutexItems(String functionMutexId);

    public boolean isValidByFunctionMutex(String functionMutexId);

    public boolean isValidByRole(String roleId);

    /**
     * Needs both a role id and a department id, where isValidByRole above takes the role id alone.
     */
    public boolean isValidByRoleScope(String roleId, String departId);
}
