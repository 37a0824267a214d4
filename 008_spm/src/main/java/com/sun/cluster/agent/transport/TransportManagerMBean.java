/*
 * Declares the operations that add, remove, enable and disable transport cables and junctions.
 * Each returns the exit statuses of its run and may throw CommandExecutionException.
 */
package com.sun.cluster.agent.transport;

import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

/**
 * Changes the cluster transport: cables and junctions (singleton, cluster
 * endpoint). Names are those of CableMBean and JunctionMBean.
 */
public interface TransportManagerMBean {

    /**
     * Each endpoint is an adapter key name or a junction name, followed by @ and a port. Endpoint
     * 1 takes the adapter side, as CableMBean reports it.
     */
    ExitStatus[] addCable(String endpoint1, String endpoint2) throws CommandExecutionException;

    /**
     * cableName is the CableMBean instance name: the two endpoint names joined by a comma.
     */
    ExitStatus[] removeCable(String cableName) throws CommandExecutionException;

    ExitStatus[] enableCable(String cableName) throws CommandExecutionException;

    ExitStatus[] disableCable(String cableName) throws CommandExecutionException;

    /**
     * type is the junction type that JunctionMBean reports, for example "switch".
     */
    ExitStatus[] addJunction(String junctionName, String type) throws CommandExecutionException;

    ExitStatus[] removeJunction(String junctionName) throws CommandExecutionException;

    ExitStatus[] enableJunction(String junctionName) throws CommandExecutionException;

    ExitStatus[] disableJunction(String junctionName) throws CommandExecutionException;
}
