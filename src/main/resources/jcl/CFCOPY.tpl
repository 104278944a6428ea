# //@JOBNAME JOB (CF),'CF COPYBOOK',CLASS=A,MSGCLASS=X
# //COPY     EXEC PROC=CFCOPY,MBR=@RESNAME
# JCL of the copybook copy, run by the mainframe stand-in with /bin/sh in the folder of the connection.
echo "CFCOPY COPY MEMBER @RESNAME"
FOUND=`find . -name '@RESNAME' -type f | head -1`
if [ -z "$FOUND" ]; then
  echo "MEMBER @RESNAME NOT FOUND"
  exit 8
fi
echo "COPIED $FOUND"
exit 0
