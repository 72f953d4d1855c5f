/*
 * Orders a flat list of managed resources into depth-first tree order. sort pulls the children of
 * one parent out of source, orders them by orderId and then resourceId, and appends each one to
 * target followed at once by its own descendants. Passing an empty parentId starts from resources
 * with no parent, and resources whose parent is never reached stay in source.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractResourceSortServiceImpl extends BaseService {
    // Moves the children of parentId from source into target in tree order, recursing depth-first.
    protected void sort(List source, List target, String parentId) {
        List<AbstractManagedResource> children = new ArrayList<>();

        // Walks backwards so that remove(i) only shifts entries already visited.
        for (int i = source.size() - 1; i > -1; --i) {
            AbstractManagedResource resource = (AbstractManagedResource) source.get(i);

            // An empty parentId matches resources whose own parent id is empty, which is how a
            // call with an empty parentId collects the roots.
            if (((ValidateUtil.isEmpty(parentId)) && (ValidateUtil.isEmpty(resource.getParentId())))
                    || ((ValidateUtil.isNotEmpty(resource.getParentId())) && (resource.getParentId().equals(parentId)))) {
                children.add(resource);
                source.remove(i);
            }
        }

        Collections.sort(children, new Comparator<AbstractManagedResource>() {
            @Override
            public int compare(AbstractManagedResource first, AbstractManagedResource second) {
                // resources without an order id sort last
                int firstOrder = (null == first.getOrderId()) ? 9999999 : first.getOrderId().intValue();
                int secondOrder = (null == second.getOrderId()) ? 9999999 : second.getOrderId().intValue();
                // Equal orders, including two missing ones, fall back to resourceId, so ties do
                // not depend on the order in source.
                if (firstOrder == secondOrder) {
                    return (first.getResourceId()).compareTo(second.getResourceId());
                }
                return firstOrder - secondOrder;
            }

        });
        // Each child is added and then its whole subtree before the next sibling: roots C (order
        // 1) and A (order 2), with B under A, give target C, A, B.
        for (int i = 0; i < children.size(); ++i) {
            AbstractManagedResource resource = children.get(i);
            target.add(resource);
            sort(source, target, resource.getResourceId());
        }
    }
}
