/*
 * Implements resource-tree conveniences for menus, pages and page items by delegating to id-based
 * lookups and mutations this class does not define, such as getMenu, getPage, getPageItem,
 * getAllMenus and removeMenu. Object overloads unwrap the id and call the String form. Generic
 * resource methods dispatch on isMenu, isPage and isPageItem, and getResource resolves an id by
 * trying menus, then pages, then page items. Parent lookups go from menu to parent menu, page to
 * menu and page item to page, while child lookups run the other way.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.service.ResourceService;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResourceServiceImpl extends AbstractResourceSortServiceImpl implements ResourceService {
  /**
   * A null menu widens to all menus instead of returning null, unlike the child lookups below,
   * which return null for a null menu.
   */
  public List getAllMenus(Menu menu) {
    return (null == menu) ? getAllMenus() : getAllMenus(menu.getMenuId());
  }

  public List getChildMenus(Menu menu) {
    return (null == menu) ? null : getChildMenus(menu.getMenuId());
  }

  public List getChildPages(Menu menu) {
    return (null == menu) ? null : getChildPages(menu.getMenuId());
  }

  /**
   * Uses the parent id already on the object when present, saving a lookup; otherwise it reloads
   * the menu by id and reads the stored parent id, which can still be empty and yield null.
   */
  public Menu getParentMenu(Menu menu) {
    if (null == menu) return null;
    return (!(ValidateUtil.isEmpty(menu.getParentMenuId())) ? getMenu(menu.getParentMenuId()) : getParentMenuByMenuId(menu.getMenuId()));
  }

  /**
   * Makes two lookups, first the page item and then its page; returns null when the id is empty,
   * the item is missing, or it names no page.
   */
  public Page getParentPage(String pageItemId) {
    if (ValidateUtil.isEmpty(pageItemId)) {
      return null;
    }

    PageItem pageItem = getPageItem(pageItemId);
    if ((null != pageItem) && (!(ValidateUtil.isEmpty(pageItem.getPageId())))) {
      return getPage(pageItem.getPageId());
    }

    return null;
  }

  public Menu getParentMenuByPageId(String pageId) {
    if (ValidateUtil.isEmpty(pageId)) {
      return null;
    }

    Page page = getPage(pageId);
    if ((null != page) && (!(ValidateUtil.isEmpty(page.getMenuId())))) {
      return getMenu(page.getMenuId());
    }

    return null;
  }

  /**
   * Reads the id without a null check, so a null menu throws NullPointerException; removePage
   * below does the same, while removePageItem returns quietly on null.
   */
  public void removeMenu(Menu menu) {
    removeMenu(menu.getMenuId());
  }

  public Page getParentPage(PageItem pageItem) {
    if (null == pageItem) return null;
    return (!(ValidateUtil.isEmpty(pageItem.getPageId())) ? getPage(pageItem.getPageId()) : getParentPage(pageItem.getPageItemId()));
  }

  public void removePageItem(PageItem pageItem) {
    if (null == pageItem) return;
    removePageItem(pageItem.getPageItemId());
  }

  public List getChildPageItems(Page page) {
    return ((null == page) ? null : getChildPageItems(page.getPageId()));
  }

  public Menu getParentMenu(Page page) {
    return ((null == page) ? null : (!(ValidateUtil.isEmpty(page.getMenuId())) ? getMenu(page.getMenuId()) : getParentMenuByPageId(page.getPageId())));
  }

  public Menu getParentMenuByMenuId(String menuId) {
    if (ValidateUtil.isEmpty(menuId)) {
      return null;
    }
    Menu menu = getMenu(menuId);
    if ((null != menu) && (!(ValidateUtil.isEmpty(menu.getParentMenuId())))) {
      return getMenu(menu.getParentMenuId());
    }

    return null;
  }

  /**
   * A menu id yields its parent menu and a page id yields its menu, while a page item id matches
   * neither lookup and gives null. Unlike getParentMenu(Menu), an empty parent id here returns
   * null without reloading.
   */
  public Menu getParentMenu(String resourceId) {
    Menu menu = getMenu(resourceId);
    if (null == menu) {
      Page page = getPage(resourceId);
      if (null == page) return null;
      return (!(ValidateUtil.isEmpty(page.getMenuId())) ? getMenu(page.getMenuId()) : null);
    }

    return (!(ValidateUtil.isEmpty(menu.getParentMenuId())) ? getMenu(menu.getParentMenuId()) : null);
  }

  public void removePage(Page page) {
    removePage(page.getPageId());
  }

  /**
   * A resource that reports none of the three kinds gives null.
   */
  public AbstractManagedResource createResource(AbstractManagedResource resource) {
    if (null == resource) {
      return null;
    }

    if (resource.isMenu())
      return createMenu((Menu)resource);
    if (resource.isPage())
      return createPage((Page)resource);
    if (resource.isPageItem()) {
      return createPageItem((PageItem)resource);
    }

    return null;
  }

  /**
   * For a menu, child pages are appended onto the list returned for child menus, so that list must
   * be non-null and mutable, and menus come first. A page item is a leaf and gets a new empty
   * list; an unknown kind gets null.
   */
  public List getChildResources(AbstractManagedResource resource) {
    if (null == resource) {
      return null;
    }

    if (resource.isMenu()) {
      List children = getChildMenus((Menu)resource);
      children.addAll(getChildPages((Menu)resource));

      return children;
    }

    if (resource.isPage()) {
      return getChildPageItems((Page)resource);
    }

    if (resource.isPageItem()) {
      return new ArrayList();
    }

    return null;
  }

  public List getChildResources(String resourceId) {
    if (ValidateUtil.isEmpty(resourceId)) {
      return null;
    }

    AbstractManagedResource resource = getResource(resourceId);
    if (null == resource) {
      return null;
    }

    return getChildResources(resource);
  }

  /**
   * A menu maps to its parent menu, a page to its menu and a page item to its page.
   */
  public AbstractManagedResource getParentResource(AbstractManagedResource resource) {
    if (null == resource) {
      return null;
    }

    if (resource.isMenu()) {
      return getParentMenu((Menu)resource);
    }
    if (resource.isPage()) {
      return getParentMenu((Page)resource);
    }
    if (resource.isPageItem()) {
      return getParentPage((PageItem)resource);
    }

    return null;
  }

  public AbstractManagedResource getParentResource(String resourceId) {
    if (ValidateUtil.isEmpty(resourceId)) {
      return null;
    }

    AbstractManagedResource resource = getResource(resourceId);
    if (null == resource) {
      return null;
    }

    return getParentResource(resource);
  }

  /**
   * Lookups run in the order menu, page, page item, so an id found in more than one store resolves
   * to the menu.
   */
  public AbstractManagedResource getResource(String resourceId) {
    if (ValidateUtil.isEmpty(resourceId)) {
      return null;
    }

    AbstractManagedResource resource = getMenu(resourceId);
    if (null == resource) resource = getPage(resourceId);
    if (null == resource) resource = getPageItem(resourceId);

    return resource;
  }

  /**
   * Appends pages and then page items onto the list returned by getAllMenus, giving menus, pages,
   * page items in that order; that list must be mutable.
   */
  public List getAllResources() {
    List all = getAllMenus();
    all.addAll(getAllPages());
    all.addAll(getAllPageItems());
    return all;
  }

  public List getAllResources(String applicationId) {
    List all = getAllMenus(applicationId);
    all.addAll(getAllPages(applicationId));
    all.addAll(getAllPageItems(applicationId));

    return all;
  }

  /**
   * A resource of no known kind is ignored.
   */
  public void removeResource(AbstractManagedResource resource) {
    if (null == resource) {
      return;
    }

    if (resource.isMenu())
      removeMenu((Menu)resource);
    else if (resource.isPage())
      removePage((Page)resource);
    else if (resource.isPageItem())
      removePageItem((PageItem)resource);
  }

  /**
   * An id that resolves to nothing passes null on, and removeResource ignores it.
   */
  public void removeResource(String resourceId) {
    if (ValidateUtil.isEmpty(resourceId)) {
      return;
    }

    AbstractManagedResource resource = getResource(resourceId);
    removeResource(resource);
  }

  public void updateResource(AbstractManagedResource resource) {
    if (null == resource) {
      return;
    }

    if (resource.isMenu())
      updateMenu((Menu)resource);
    else if (resource.isPage())
      updatePage((Page)resource);
    else if (resource.isPageItem())
      updatePageItem((PageItem)resource);
  }

  public List getSuperMenus(Menu menu) {
    if (null == menu) {
      return null;
    }
    return getSuperMenus(menu.getMenuId());
  }

  /**
   * This is a plain prefix test on the ids: isSuper("01", "0103") is true, isSuper("0103", "01")
   * is false, and equal ids also return true.
   */
  public boolean isSuper(String parentResourceId, String resourceId) {
    if ((ValidateUtil.isEmpty(resourceId)) || (ValidateUtil.isEmpty(parentResourceId))) {
      return false;
    }

    return resourceId.startsWith(parentResourceId);
  }

  public boolean isSuper(AbstractManagedResource parent, AbstractManagedResource resource) {
    if ((null == parent) || (null == resource)) {
      return false;
    }

    return isSuper(parent.getResourceId(), resource.getResourceId());
  }

  /**
   * Returns -1 for a null menu without calling the id form.
   */
  public int getMenuLevel(Menu menu) {
    if (null == menu) {
      return -1;
    }

    return getMenuLevel(menu.getMenuId());
  }

  /**
   * These hooks are empty here, so a subclass overrides them when it needs setup or teardown.
   */
  public void load()
  {
  }

  public void destroy()
  {
  }
}
