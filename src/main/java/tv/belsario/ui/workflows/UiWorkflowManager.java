/*
 * Picks which EntryPointManager implementation to use through a UiWorkflowStateManagerFactory
 * built on first use, creates it by reflection, and keeps the newest instance so callers can later
 * read its workflow state and entry point. Until getEntryPointManager has run, the getLast
 * accessors give null or UNKNOWN, unless a test sets an instance with
 * setLastCreatedEntryPointManager. getWorkflowState does not use the stored instance; it reaches
 * the state through the root of the tree it is given.
 */
package tv.belsario.ui.workflows;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.ui.workflows.v1.entryPoint.EntryPointManagerV1;
import tv.belsario.utils.Logger;

public class UiWorkflowManager {

  private static final String LOG_TAG = "UIWorkflowManager";

  /**
   * Replaced on every getEntryPointManager call and read by the getLast accessors.
   */
  private EntryPointManager mLastCreatedEntryPointManager;
  private LayoutsConfig mLayoutsConfig;
  private UiWorkflowStateManagerFactory mUIWorkflowStateManagerFactory;

  private UiWorkflowManager(){} //disallow the default constructor

  public UiWorkflowManager(LayoutsConfig layoutsConfig) {
    mLayoutsConfig = layoutsConfig;
  }

  public Class getStateForClass(Class uiStateManagerClass) {
    // The factory is built on first use with the LayoutsConfig given to the constructor, and later
    // calls reuse it.
    if(null == mUIWorkflowStateManagerFactory) {
      mUIWorkflowStateManagerFactory = new UiWorkflowStateManagerFactory(mLayoutsConfig);
    }
    return mUIWorkflowStateManagerFactory.create(uiStateManagerClass);
  }

  public EntryPointManager getEntryPointManager() {
    Class entryPointManagerClass = getStateForClass(EntryPointManager.class);
    EntryPointManager entryPointManager = null;
    try {
      // Needs a public no-argument constructor on the resolved class; reflection failures are only
      // printed, which leaves the variable null.
      entryPointManager = (EntryPointManager) entryPointManagerClass.getConstructor().newInstance();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    Logger.v(LOG_TAG,"Setting LastEntryPointManager");
    // If construction failed, EntryPointManagerV1 is used instead, so this method never returns
    // null.
    if (null != entryPointManager) {
      mLastCreatedEntryPointManager = entryPointManager;
    } else {
      Logger.e(LOG_TAG, "Error constructing EntryPointManager");
      mLastCreatedEntryPointManager = new EntryPointManagerV1();
    }
    return mLastCreatedEntryPointManager;
  }

  @Nullable
  public EntryPointManager getLastCreatedEntryPointManager() {
    return mLastCreatedEntryPointManager;
  }

  @VisibleForTesting
  public void setLastCreatedEntryPointManager(@Nullable EntryPointManager entryPointManager) {
    mLastCreatedEntryPointManager = entryPointManager;
  }

  @NonNull
  public UIWorkflowState getWorkflowState(@NonNull TreeStateManager stateManager) {
    // Assumes the tree's root is an EntryPointManager; any other root type throws
    // ClassCastException here.
    EntryPointManager entryPointManager = (EntryPointManager) stateManager.getRoot();
    return entryPointManager.getWorkflowState();
  }

  @Nullable
  public UIWorkflowState getLastWorkflowState() {
    if (null != mLastCreatedEntryPointManager) {
      return mLastCreatedEntryPointManager.getWorkflowState();
    }
    return null;
  }

  @NonNull
  public EntryPointManager.EntryPoint getLastWorkflowEntryPoint() {
    // Stays UNKNOWN when no entry point manager has been created yet.
    EntryPointManager.EntryPoint entryPoint = EntryPointManager.EntryPoint.UNKNOWN;
    UIWorkflowState lastWorkflowState = getLastWorkflowState();
    if (null != lastWorkflowState) {
      entryPoint = lastWorkflowState.getEntryPoint();
    }
    return entryPoint;
  }

}
